/*
 * Pairs a Topic with an is_follow int and a group id string. Setters return this for chaining, and
 * serializing it also serializes the nested Topic and that topic's owner.
 */
package com.zalretor.square.network.entity;

import java.io.Serializable;

public class TopicDetail implements Serializable {
    private Topic  topic_detail;
    private int    is_follow;
    private String group_id;

    public Topic getTopic_detail() {
        return topic_detail;
    }

    public TopicDetail setTopic_detail(Topic topic_detail) {
        this.topic_detail = topic_detail;
        return this;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public TopicDetail setIs_follow(int is_follow) {
        this.is_follow = is_follow;
        return this;
    }

    public String getGroup_id() {
        return group_id;
    }

    public TopicDetail setGroup_id(String group_id) {
        this.group_id = group_id;
        return this;
    }


}
