package com.lorvidor.lazymelon.activity.feed_component.component;

import android.support.annotation.IdRes;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.MainFeedActivity;
import com.lorvidor.lazymelon.activity.feed_component.FeedComponent;
import com.lorvidor.lazymelon.activity.feed_component.FeedView;
import com.lorvidor.lazymelon.chat.SecretChatActivity;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public class SecretComponent implements FeedComponent, SecretChat {

    private int res;
    private MainFeedActivity mainFeedActivity;
    private ImageView ivSecret;

    public SecretComponent(@IdRes int res, MainFeedActivity activity) {
        this.res = res;
        this.mainFeedActivity = activity;
    }

    @Override
    public void onCreate(View rootView, FeedView parent) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onScrollAlpha(float scrollAlpha) {
    }

    @Override
    public void onHorizontalScrollAlpha(float leftAlpha) {
    }

    @Override
    public void onBarPageShow() {
        if (ivSecret != null) {
            ivSecret.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBarPageHide() {
        if (ivSecret != null) {
            ivSecret.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEmptyViewShow() {
    }

    @Override
    public void onEmptyViewHide() {
    }

    @Override
    public void onVideoChange(VideoData videoData, boolean isImage) {
    }

    @Override
    public void onLeftDrawerOpen() {
    }

    @Override
    public void onLeftDrawerClose() {
    }

    @Override
    public void flush() {
        render();
    }

    private void render() {

        if (!ClientConfig.isSecretChatEntranceOn(MainApplication.getInstance()) ||
                !MainApplication.getInstance().isPhoneLoginEnabled()) {
            return;
        }

        if (ivSecret == null) {
            ViewStub viewStubSecret = mainFeedActivity.findViewById(res);
            View view = viewStubSecret.inflate();
            ivSecret = view.findViewById(R.id.iv_secret_enter);
            ivSecret.setVisibility(View.VISIBLE);
            ivSecret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    VideoLogEvent videoLogEvent = new VideoLogEvent.Builder().eventType("servant").build();
                    EventLogger.getInstance().logEvent(videoLogEvent);

                    SecretChatActivity.open(mainFeedActivity, null);
                }
            });

        }

    }
}
