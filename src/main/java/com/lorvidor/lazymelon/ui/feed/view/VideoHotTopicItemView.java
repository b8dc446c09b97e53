package com.lorvidor.lazymelon.ui.feed.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorvidor.lazymelon.ui.feed.topic.FeedTopic;
import com.zalretor.android.jarvis.R;

/** One row of the hot topic sheet: rank, title and view count of a topic. */
public class VideoHotTopicItemView extends ConstraintLayout {
    private FeedTopic hotTopic;

    public VideoHotTopicItemView(Context context) {
        super(context);
    }

    public VideoHotTopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        ((TextView) findViewById(R.id.topic_order)).setText(String.valueOf(position));
    }

    public void bindTopic(FeedTopic topic) {
        this.hotTopic = topic;
        ((TextView) findViewById(R.id.topic_name)).setText(topic.getTitle());
        ((TextView) findViewById(R.id.topic_look_num)).setText(String.valueOf(topic.getLookNum()));
    }

    public FeedTopic getHotTopic() {
        return hotTopic;
    }
}
