/*
 * Holds a topic's id, title, image URL, description, participant count and owning user. Setters
 * return this, so a Topic can be filled in one chained expression. The owner is a
 * ListBean.UserBean, which is Serializable, so serializing a Topic also writes the owner's fields.
 */
package com.zalretor.square.network.entity;

import java.io.Serializable;

public class Topic implements Serializable {
    private String description;
    private String image_url;
    /**
     * Shares ListBean's UserBean type, so the owner carries the same sex, nick_name, user_icon,
     * age_string, is_online and uid values.
     */
    private ListBean.UserBean owner;
    private long participate_num;
    private long topic_id;
    private String topic_title;

    public long getTopic_id() {
        return topic_id;
    }

    public Topic setTopic_id(long topic_id) {
        this.topic_id = topic_id;
        return this;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public Topic setTopic_title(String topic_title) {
        this.topic_title = topic_title;
        return this;
    }

    public String getImage_url() {
        return image_url;
    }

    public Topic setImage_url(String image_url) {
        this.image_url = image_url;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Topic setDescription(String description) {
        this.description = description;
        return this;
    }

    public ListBean.UserBean getOwner() {
        return owner;
    }

    public Topic setOwner(ListBean.UserBean owner) {
        this.owner = owner;
        return this;
    }

    public long getParticipate_num() {
        return participate_num;
    }

    public Topic setParticipate_num(long participate_num) {
        this.participate_num = participate_num;
        return this;
    }
}
