/*
 * Adapts the feed screen to the ChoclizFragment callbacks. It forwards lifecycle visibility to the
 * fragment and routes touches on the feed pager through a ChoclizTouchDelegate. Mute requests map
 * onto VolumeListenerRegistry, and share and private-chat requests become a dialog or an ARouter
 * navigation. Share and chat data describe whichever video sits in the videoData field, so that
 * field must be set before those callbacks can act. Animation cleanup is posted to a main-looper
 * handler.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.dialog.ChoclizShareDialogActivity;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.feed.VolumeListenerRegistry;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.view.AudioPlayCallback;
import com.zalretor.android.chocliz.view.ChoclizFragment;
import com.zalretor.android.chocliz.view.ChoclizTouchDelegate;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.AnimatorListenerWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedChoclizWrapper implements LifecycleVisibility, LifecycleObserverProvider, AudioPlayCallback {

    private Context context;
    private AudioManager audioManager;
    private View rootView;
    private ChoclizFragment fragment;

    private Handler handler;

    /**
     * A new delegate is created on each attachTargetView call and replaces the pager's previous
     * one.
     */
    ChoclizTouchDelegate touchDelegate;
    private boolean sharedInFeed;

    /**
     * This is the video treated as current by the share and chat callbacks. It is package-private
     * and null until it is set.
     */
    VideoData videoData;

    public FeedChoclizWrapper(View rootView, ChoclizFragment fragment) {
        this.context = rootView.getContext();
        this.rootView = rootView;
        this.fragment = fragment;
        // The handler is bound to the main looper so that the Lottie cleanup runs on the UI
        // thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void attachTargetView(View anchorView) {
        // The anchor's hit rect, in its parent's coordinates, becomes the delegate's touch area.
        // Nothing is attached when there is no fragment.
        Rect rect = new Rect();
        anchorView.getHitRect(rect);
        if (fragment != null) {
            touchDelegate = new ChoclizTouchDelegate(rect, anchorView, fragment);
            rootView.findViewById(R.id.feed_recycler_pager).setTouchDelegate(touchDelegate);
            touchDelegate.attachTargetView(anchorView);
        }
    }

    @Override
    public void onAudioShareByChocliz(Chocliz chocliz) {
        VideoData currentVideo = getCurrentVideo();
        // Shares are ignored when no current video is set or when the comment's cid differs from
        // that video's cid.
        if (currentVideo == null || currentVideo.getCid() != chocliz.cid) {
            return;
        }
        sharedInFeed = true;
        // sharedInFeed is set even when the dialog is skipped, which happens whenever the feed tab
        // isn't showing.
        if (chocliz != null && LifecycleHelper.isFeedTabShow(rootView.getContext())) {
            ChoclizShareDialogActivity.start(currentVideo, chocliz, 0, 0);
        }
    }

    @Override
    public void setVideoMute(boolean isShowing) {
        // The mute state follows the flag, so passing false here unmutes just as setVideoUnMute
        // does.
        VolumeListenerRegistry.getInstance().setMute(isShowing);
    }

    @Override
    public void setVideoUnMute() {
        VolumeListenerRegistry.getInstance().setMute(false);
    }

    @Override
    public void jump2PrivateChat(Chocliz chocliz) {
        String tUserInfo = buildPrivateChatData(chocliz);
        // An empty string, which is returned when building the JSON fails, skips the navigation.
        if (!TextUtils.isEmpty(tUserInfo)) {
            ARouter.getInstance().build("/act/privateChat")
                    .withInt("type", 11)
                    .withString("data", tUserInfo)
                    .navigation();
        }
    }

    private String buildPrivateChatData(@NonNull Chocliz chocliz) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("t_uid", String.valueOf(chocliz.uid));
            obj.put("nick_name", chocliz.nick_name);
            obj.put("user_icon", chocliz.user_icon);
            obj.put("comment_id", String.valueOf(chocliz.comment_id));
            // When root_comment_id is 0, comment_id is used instead. For example, root 0 with
            // comment 42 sends "42".
            obj.put("root_comment_id", String.valueOf(chocliz.root_comment_id != 0 ? chocliz.root_comment_id : chocliz.comment_id));
            obj.put("comment_mp3_url", chocliz.mp3_url);
            obj.put("comment_mp3_duration", chocliz.duration);
            obj.put("is_alive", chocliz.is_alived);
            VideoData videoData = getCurrentVideo();
            // The video fields are added only when a current video is set, so without one the
            // payload carries only the comment data.
            if (videoData != null) {
                obj.put("comment_vid", String.valueOf(videoData.getVid()));
                obj.put("comment_cover", videoData.getLogo());
                obj.put("category_id", String.valueOf(videoData.getCategoryId()));
            }
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private VideoData getCurrentVideo() {
        return videoData;
    }


    @Override
    public void lifecycleHide(String called) {
        if (fragment != null) {
            fragment.lifecycleHide(called);
        }
    }

    @Override
    public void lifecycleShow(String called) {
        if (fragment != null) {
            fragment.lifecycleShow(called);
        }
    }

    public Context getContext() {
        return rootView.getContext();
    }

    @Override
    public void showLottieAnimator() {
        // Each call adds a fresh LottieAnimationView to the container and shows it. When the
        // animation ends, the container is emptied and hidden, which removes that view again.
        final LottieAnimationView lottie = new LottieAnimationView(context);
        lottie.setImageAssetsFolder("lottie_feed");
        lottie.setAnimation("cvoice_icon_control_thumb_feed.json");
        final LinearLayout llContainer = (LinearLayout) rootView.findViewById(R.id.ll_audio_favorite_container);

        llContainer.addView(lottie);
        llContainer.setVisibility(View.VISIBLE);
        lottie.addAnimatorListener(new AnimatorListenerWrapper() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The removal is posted rather than done inside the animator callback itself.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            llContainer.removeAllViews();
                            llContainer.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        lottie.playAnimation();
    }

    @Override
    public int getCurrentVolume() {
        // Returns 0 when no AudioManager is held or when reading the volume throws.
        try {
            if (audioManager != null) {
                return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {

        }
        return 0;
    }

    @Override
    public LifecycleVisibility getLifecycleObserver() {
        return this;
    }
}
