package com.lorvidor.lazymelon.activity.feed_component.component;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.MyVideoActivity;
import com.lorvidor.lazymelon.activity.feed_component.FeedComponent;
import com.lorvidor.lazymelon.activity.feed_component.FeedView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/** The video screen's operation column: share (count and animation), comment (count) and favorite. */
public class LeftComponent implements FeedComponent {

    private final boolean isMainFeed;
    private FeedView feedView;
    private TextView shareNumView;
    private TextView commentNumView;
    private ImageView collectView;

    public LeftComponent(boolean isMainFeed) {
        this.isMainFeed = isMainFeed;
    }

    @Override
    public void onCreate(View rootView, FeedView feedView) {
        this.feedView = feedView;
        shareNumView = rootView.findViewById(R.id.left_share_num);
        commentNumView = rootView.findViewById(R.id.left_comment_num);
        collectView = rootView.findViewById(R.id.left_collect);
        shareNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoData videoData = LeftComponent.this.feedView.getCurrentVideoData();
                if (videoData != null) {
                    ((MyVideoActivity) LeftComponent.this.feedView.getFeedActivity()).getShareInfoFromServer(videoData);
                }
            }
        });
        commentNumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoData videoData = LeftComponent.this.feedView.getCurrentVideoData();
                if (videoData != null) {
                    MyVideoActivity activity = (MyVideoActivity) LeftComponent.this.feedView.getFeedActivity();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("vid_key", videoData);
                    bundle.putInt("unique_key", activity.getUniqueId());
                    activity.showCommentDialog(bundle);
                }
            }
        });
    }

    public void collectVideo(boolean isCollected) {
        collectView.setSelected(isCollected);
    }

    public void showShareAnim(int type) {
        shareNumView.animate().scaleX(1.3f).scaleY(1.3f).withEndAction(new Runnable() {
            @Override
            public void run() {
                shareNumView.animate().scaleX(1f).scaleY(1f);
            }
        });
    }

    public void setShareNum(long shareNum, boolean anim) {
        shareNumView.setText(String.valueOf(shareNum));
        if (anim) {
            showShareAnim(0);
        }
    }

    public void setCommentNum(long commentNum) {
        commentNumView.setText(String.valueOf(commentNum));
    }

    public void setShareAndFavoriteNum(VideoData videoData) {
        setShareNum(videoData.getShareNum(), false);
        setCommentNum(videoData.getCommentNum());
        collectVideo(videoData.getFavorite());
    }

    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onDestroy() {}
    @Override public void onScrollAlpha(float alpha) {}
    @Override public void onHorizontalScrollAlpha(float alpha) {}
    @Override public void onBarPageShow() {}
    @Override public void onBarPageHide() {}
    @Override public void onEmptyViewShow() {}
    @Override public void onEmptyViewHide() {}
    @Override public void onVideoChange(VideoData videoData, boolean fromUser) {
        if (videoData != null) {
            setShareAndFavoriteNum(videoData);
        }
    }
    @Override public void onLeftDrawerOpen() {}
    @Override public void onLeftDrawerClose() {}
}
