/*
 * Pairs a topic id with a title and is the element type of ContentBean's topics list, which is
 * Java-serialized into ContentBean's parcel.
 */
package com.zalretor.square.network.entity;

import java.io.Serializable;

public class TopicData implements Serializable {
    private long topic_id;
    private String topic_title;

    public long getTopic_id() {
        return topic_id;
    }

    public TopicData setTopic_id(long topic_id) {
        this.topic_id = topic_id;
        return this;
    }

    public String getTopic_title() {
        return topic_title;
    }

    public TopicData setTopic_title(String topic_title) {
        this.topic_title = topic_title;
        return this;
    }
}
