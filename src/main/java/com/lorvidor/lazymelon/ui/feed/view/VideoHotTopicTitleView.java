package com.lorvidor.lazymelon.ui.feed.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

/** The title row of the hot topic sheet: shows when the ranking was last updated. */
public class VideoHotTopicTitleView extends ConstraintLayout {

    public VideoHotTopicTitleView(Context context) {
        super(context);
    }

    public VideoHotTopicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpdateTime(String updateTime) {
        TextView timeView = findViewById(R.id.topic_update_time);
        timeView.setText(updateTime);
    }
}
