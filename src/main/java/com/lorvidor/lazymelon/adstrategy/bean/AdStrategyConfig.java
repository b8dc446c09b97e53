/*
 * Gson-mapped holder for an ad strategy config read from JSON. Each field takes the value stored
 * under its @SerializedName key, and the getters and setters only read and write those fields.
 * Numeric fields stay 0, and list or object fields stay null, when their key is missing from the
 * JSON. Callers must therefore treat 0 as absent and null-check the lists and boot_strategy.
 * Nothing here checks ranges or relations between fields.
 */
package com.lorvidor.lazymelon.adstrategy.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdStrategyConfig {

    /**
     * Nested object mapped the same way; it is null when the JSON has no boot_strategy key.
     */
    @SerializedName("boot_strategy")
    private BootStrategy boot_strategy;

    @SerializedName("show_count")
    private int show_count;

    @SerializedName("duration")
    private int duration;

    @SerializedName("dfn_sdk_duration")
    private int dfn_sdk_duration;

    //是否需要截屏
    @SerializedName("is_screenshot")
    private int is_screenshot;

    /**
     * Gson leaves this null, not empty, when the key is absent. The getter hands out this list
     * itself, so changes a caller makes show up here.
     */
    @SerializedName("target_types")
    private List<Integer> target_types;

    @SerializedName("delay_time")
    private int delay_time;

    @SerializedName("expand_time")
    private int expand_time;

    @SerializedName("float_time")
    private int float_time;

    @SerializedName("position")
    private int position;

    @SerializedName("dispense_timeout")
    private int dispense_timeout;

    public int getDfn_sdk_duration() {
        return dfn_sdk_duration;
    }

    public void setDfn_sdk_duration(int dfn_sdk_duration) {
        this.dfn_sdk_duration = dfn_sdk_duration;
    }

    public int getIs_screenshot() {
        return is_screenshot;
    }

    public void setIs_screenshot(int is_screenshot) {
        this.is_screenshot = is_screenshot;
    }

    public List<Integer> getTarget_types() {
        return target_types;
    }

    public void setTarget_types(List<Integer> target_types) {
        this.target_types = target_types;
    }

    /**
     * This is declared after the first accessors, but Gson binds by key, so field order in the
     * class has no effect on parsing.
     */
    @SerializedName("target_actions")
    private int target_actions;

    /**
     * dispense_min and dispense_max are read independently; nothing here keeps min at or below
     * max.
     */
    @SerializedName("dispense_min")
    private int dispense_min;

    @SerializedName("dispense_max")
    private int dispense_max;

    @SerializedName("actived_days_min")
    private int actived_days_min;

    @SerializedName("right_target")
    private int right_target;

    /**
     * Both lists stay null when their key is missing; their AdCategories and CategoryStrategy
     * elements are mapped by Gson the same way.
     */
    @SerializedName("categories")
    private List<AdCategories> categories;

    @SerializedName("category_strategy")
    private List<CategoryStrategy> category_strategy;

    public int getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(int delay_time) {
        this.delay_time = delay_time;
    }

    /**
     * The accessor uses camelCase while the field and key stay expand_time; Gson reads and writes
     * the field, so renaming the accessor does not change the JSON.
     */
    public int getExpandTime() {
        return expand_time;
    }

    public void setExpandTime(int expandTime) {
        this.expand_time = expandTime;
    }

    public int getFloatTime() {
        return float_time;
    }

    public void setFloatTime(int floatTime) {
        this.float_time = floatTime;
    }

    public int getTarget_actions() {
        return target_actions;
    }

    public void setTarget_actions(int target_actions) {
        this.target_actions = target_actions;
    }

    public int getDispense_min() {
        return dispense_min;
    }

    public void setDispense_min(int dispense_min) {
        this.dispense_min = dispense_min;
    }

    public int getDispense_max() {
        return dispense_max;
    }

    public void setDispense_max(int dispense_max) {
        this.dispense_max = dispense_max;
    }

    public int getActived_days_min() {
        return actived_days_min;
    }

    public void setActived_days_min(int actived_days_min) {
        this.actived_days_min = actived_days_min;
    }

    public int getRight_target() {
        return right_target;
    }

    public void setRight_target(int right_target) {
        this.right_target = right_target;
    }

    public List<AdCategories> getCategories() {
        return categories;
    }

    public void setCategories(List<AdCategories> categories) {
        this.categories = categories;
    }

    public List<CategoryStrategy> getCategory_strategy() {
        return category_strategy;
    }

    public void setCategory_strategy(List<CategoryStrategy> category_strategy) {
        this.category_strategy = category_strategy;
    }

    public int getDispense_timeout() {
        return dispense_timeout;
    }

    public void setDispense_timeout(int dispense_timeout) {
        this.dispense_timeout = dispense_timeout;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * The same camelCase accessor pattern applies to show_count; the JSON key is still show_count.
     */
    public int getShowCount() {
        return show_count;
    }

    public void setShowCount(int showCount) {
        this.show_count = showCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public BootStrategy getBoot_strategy() {
        return boot_strategy;
    }

    public void setBoot_strategy(BootStrategy boot_strategy) {
        this.boot_strategy = boot_strategy;
    }

    @Override
    public String toString() {
        // This prints only the fields from target_types on. boot_strategy, show_count, duration,
        // dfn_sdk_duration, is_screenshot and position do not appear in the output.
        return "AdStrategyConfig{" +
                "target_types=" + target_types +
                ", delay_time=" + delay_time +
                ", expand_time=" + expand_time +
                ", float_time=" + float_time +
                ", target_actions=" + target_actions +
                ", dispense_min=" + dispense_min +
                ", dispense_max=" + dispense_max +
                ", actived_days_min=" + actived_days_min +
                ", right_target=" + right_target +
                ", categories=" + categories +
                ", category_strategy=" + category_strategy +
                ", dispense_timeout=" + dispense_timeout +
                '}';
    }
}
