/*
 * Inflates its three text views at construction, whichever constructor runs, and wires the back
 * and publish listeners once. Each listener reads callback at click time, so setCallback may be
 * called at any point, and clicks made before it are dropped.
 */
package com.lorvidor.lazymelon.square_ugc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

/**
 * Title bar with back and publish buttons whose clicks go to Callback.
 */
public class PublishTitleBar extends RelativeLayout {

    /**
     * May stay null; the click listeners check it on every click.
     */
    private Callback callback;
    private TextView backButton;
    private TextView titleView;
    private TextView publishButton;


    /**
     * Views are inflated here via initViews; the other two constructors call it as well.
     */
    public PublishTitleBar(Context context) {
        super(context);
        initViews();
    }

    public PublishTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PublishTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    void initViews() {
        // Inflating with this view as root attaches the layout's children here. The ids below must
        // exist in that layout, or findViewById returns null and setOnClickListener throws.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_publish_title_bar, this);
        backButton = view.findViewById(R.id.tv_back);
        titleView = view.findViewById(R.id.tv_title);
        publishButton = view.findViewById(R.id.tv_publish);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        });
        publishButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPublish();
                }
            }
        });
    }

    public interface Callback {
        void onBack();
        void onPublish();
    }
}
