/*
 * Binds a feed avatar ImageView to the author of VideoFeedCache's current video. A click opens
 * that author's live room when LiveRoomMessageHandler reports one; otherwise it opens the profile
 * page and logs the visit. Clicks that arrive while the hot-topic service reports a topic showing
 * are deferred through runWhenReady. loadAvatar draws the logo circle-cropped with Glide and
 * reports failed loads together with their elapsed time.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserProfileActivity;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.ui.feed.LiveRoomMessageHandler;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.libs.glide.GlideApp;
import com.zalretor.live.utils.LiveIntentUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedAvatarView {

    private ImageView avatarView;
    private Context context;
    private VideoHotTopicService hotTopicService;

    /**
     * The listener is bound before hotTopicService is assigned, but it only reads the service when
     * a click arrives, after the constructor has finished.
     */
    public FeedAvatarView(Context context, ImageView avatarView) {
        this.avatarView = avatarView;
        this.context = context;
        bindClickListener();
        hotTopicService = ServiceLocator.getService(VideoHotTopicService.class);
    }

    private void bindClickListener() {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hotTopicService.isTopicShowing()) {
                    // The click is deferred until the service is ready instead of being dropped,
                    // and the return stops it from also running immediately.
                    hotTopicService.runWhenReady(new Runnable() {
                        @Override
                        public void run() {
                            onAvatarClick();
                        }
                    });
                    return;
                }
                onAvatarClick();
            }
        });
    }

    private void onAvatarClick() {
        VideoData videoData = VideoFeedCache.getInstance().getCurrentVideo();
        // A missing current video, or one whose vid is not positive, makes the click do nothing.
        if (videoData == null || !FeedVideoUtils.hasValidVid(videoData)) {
            return;
        }
        long userId = videoData.getAuthorId();
        if (LiveRoomMessageHandler.getInstance().isLiveRoom(userId)) {
            // The live-room deep link carries the author id as the room id and needs an Activity
            // to start from, so with any other Context the click does nothing.
            if (context instanceof Activity){
                LiveIntentUtil.startIntentSafely((Activity)context,"demo://www.app.example/live/liveActivity?source=avatar_feed1&key_room_id=" + userId);
            }
        } else {
            openAuthorProfile(videoData);
            // The profile visit is reported with source "feed", the video's category id, the
            // author id and its is_alived flag.
            LogReporter.getInstance().reportAuthorPage(MainApplication.getInstance(), "feed",videoData.getCategoryId(),userId, videoData.getIs_alived());
        }
    }

    private void openAuthorProfile(VideoData videoData) {
        UserProfileActivity.start(context, videoData.getAuthorId());
    }

    public void loadAvatar(String logo, int size) {
        // No request is started for a context that is no longer alive.
        if (!ImageLoader2.isContextAlive(context)) {
            return;
        }
        // The start time feeds the duration reported when a load fails.
        final long tStart = System.currentTimeMillis();
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .placeholder(size)
                    .error(size)
                    .transition(BitmapTransitionOptions.withCrossFade(300))
                    .load(logo)
                    .centerCrop()
                    .load(logo)
                    .listener(new RequestListener() {
                        // The raw-typed overload below casts the resource and forwards it here.
                        // Returning false lets Glide deliver the bitmap to the target as usual.
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                            return onResourceReady((Bitmap) resource, model, target, dataSource, isFirstResource);
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                            // The message stays empty when Glide passes no exception, and
                            // otherwise holds the full stack trace. The duration is the
                            // milliseconds elapsed since tStart.
                            String message = "";
                            if (e != null) {
                                message = StackTraceUtil.getStackTraceString(e);
                            }
                            long duration = System.currentTimeMillis() - tStart;
                            Map<String, Object> map = new HashMap<>();
                            map.put("duration", duration);
                            map.put("extra", message);
                            LogReporter.getInstance().reportEvent(context, "head_load_fail", "", map);
                            // Returning false leaves the error drawable handling to Glide.
                            return false;
                        }
                    }).circleCrop().dontAnimate().into(avatarView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
