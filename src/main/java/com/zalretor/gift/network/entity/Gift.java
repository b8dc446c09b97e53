/*
 * Gson-mapped model of one gift from the gift-list reply. It holds the price, display text, image,
 * and animation resource with its MD5, plus counters and threshold entries that carry further
 * resources with their own MD5. GiftResourceLoader reads the resource, MD5 and threshold fields to
 * build downloads.
 */
package com.zalretor.gift.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Gift {

    /**
     * 礼物唯一 ID
     */
    @SerializedName("gift_id")
    private long id;

    /**
     * 礼物类型 @Gtype
     */
    private int gtype;

    /**
     * 礼物价格
     */
    private int price;

    /**
     * 礼物名字
     */
    private String name;

    /**
     * 礼物描述
     */
    private String description;

    /**
     * 礼物图片地址
     */
    @SerializedName("gift_image_url")
    private String imageUrl;

    /**
     * 礼物资源地址
     */
    @SerializedName("resource_url")
    private String resource;

    /**
     * 礼物资源 MD5
     */
    @SerializedName("resource_md5")
    private String resourceMd5;

    /**
     * 礼物个数
     */
    private int num;

    /**
     * 礼物图角标
     */
    private String corner_mark;

    /**
     * 免费次数
     */
    private int freeCount;

    /**
     * 经验值数
     */
    private int experience;

    public long getId() {
        return id;
    }

    /**
     * Takes an int and widens it into the long id, so ids set here stay within int range.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getGtype() {
        return gtype;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getResourceMd5() {
        return resourceMd5;
    }

    public void setResourceMd5(String resourceMd5) {
        this.resourceMd5 = resourceMd5;
    }

    public int getNum() {
        return num;
    }

    /**
     * Returns this so the count can be set inside a chained expression.
     */
    public Gift setNum(int num) {
        this.num = num;
        return this;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getExperience() {
        return experience;
    }

    public String getCorner_mark() {
        return corner_mark;
    }

    /**
     * Filled by Gson from the JSON key threshold.
     */
    private List<ThreshHold> threshold;

    public List<ThreshHold> getThreshold() {
        return null;
    }


    /**
     * One threshold entry whose fields map straight to JSON keys of the same names; it has only
     * getters, so its values come from Gson.
     */
    public static class ThreshHold{
        private long gift_threshold_id;

        private int threshold;

        private String resource_url;

        private String resource_md5;


        public long getGift_threshold_id() {
            return gift_threshold_id;
        }

        public int getThreshold() {
            return threshold;
        }

        public String getResource_url() {
            return resource_url;
        }

        public String getResource_md5() {
            return resource_md5;
        }
    }

    /**
     * Values stored in gtype: 1 for CONTINUE, 2 for LARGE.
     */
    public interface Gtype {
        int CONTINUE = 1;
        int LARGE = 2;
    }
}
