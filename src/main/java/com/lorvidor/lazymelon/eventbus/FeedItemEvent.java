/*
 * Carries one TopicList item, fixed at construction because the field is private and has no
 * setter.
 */
package com.lorvidor.lazymelon.eventbus;

import com.lorvidor.lazymelon.ui.feed.topic.TopicList;

public class FeedItemEvent {

    public FeedItemEvent(TopicList item) {
        this.item = item;
    }

    public TopicList getItem() {
        return item;
    }

    private TopicList item;
}
