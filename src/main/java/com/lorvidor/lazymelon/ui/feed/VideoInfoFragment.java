/*
 * Shows the like, comment and share controls for one VideoData on a feed page, and keeps their
 * counts and icons in step with taps and EventBus events. A parent hands over the video through
 * setVideoData. onViewCreated then binds it through bindVideo, which fills the comment, share and
 * favorite counts. A single click listener routes taps. The like icon flips the favorite flag
 * locally and plays a Lottie burst. The share icon plays a shrink, logs the share and opens a
 * ShareMenuPopup, whose listener sends each menu item to VideoShareService, the presenter or the
 * feed. onPause clears the local subscriptions, and onDestroy drops pending handler posts.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserReportActivity;
import com.lorvidor.lazymelon.adstrategy.a.VideoDataUtils;
import com.lorvidor.lazymelon.commonlib.AnimationFactory;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.StringFormatUtils;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.feed.ShareParams;
import com.lorvidor.lazymelon.feed.api.VideoShareService;
import com.lorvidor.lazymelon.mvp.base.MvpView;
import com.lorvidor.lazymelon.network.collect.CollectVideoToggleReq;
import com.lorvidor.lazymelon.network.download.VideoSaveToAlbum;
import com.lorvidor.lazymelon.network.video.view.VideoDownRsp;
import com.lorvidor.lazymelon.param.CollectData;
import com.lorvidor.lazymelon.param.DeviceData;
import com.lorvidor.lazymelon.param.log.Favorite;
import com.lorvidor.lazymelon.param.log.Share;
import com.lorvidor.lazymelon.param.log.ShareClick;
import com.lorvidor.lazymelon.pip.api.UserApi;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.ui.feed.presenter.VideoInfoPresenter;
import com.lorvidor.lazymelon.ui.main.Restorable;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.lorvidor.lazymelon.uikit.widget.ToastUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.CommentData;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.eventbus.CommentNumEvent;
import com.zalretor.login.wechat.WXShareManager;
import com.zalretor.record.util.FastClickChecker;
import com.zalretor.share.ShareMenuPopup;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on sitting two fragment levels deep: getFeedContainer uses the parent fragment's view as
 * the overlay container, and navigateFeedTo casts the grandparent to FeedFragment.
 */
public class VideoInfoFragment extends BaseFragment
        implements MvpView{

    /**
     * Half-transparent black overlay (alpha 128 of 255), added to the activity's content in
     * onViewCreated and removed again in onDestroyView; it starts out GONE.
     */
    private View maskView;
    /**
     * Pulse started by checkShareAnimation, kept so that cancelWeChatAnimation can end it early.
     */
    AnimatorSet animatorSet;
    private ImageView collectImage;
    private TextView collectSum;
    private ImageView shareImage;
    private Context context;
    /**
     * Stays null until the first animated like inflates lottieStub, which is why setLikeState
     * checks for null before cancelling.
     */
    private LottieAnimationView collectLottie;
    private TextView shareSum;
    private ViewStub lottieStub;
    private ImageView commentNumBg;
    private TextView commentNumText;
    private UserApi pipApi;
    /**
     * Created by the first showShareDialog call and reused afterwards; onDislike and onDestroy
     * dismiss it.
     */
    private ShareMenuPopup shareDialog;
    private VideoData videoData;
    /**
     * Main-looper handler for deferred UI work; onDestroy removes all of its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    PopupWindow popupWindow;
    /**
     * Gates showShareDialog; it is only ever set to true here.
     */
    private boolean shareEnabled = true;

    /**
     * Looked up in onCreate, so every share callback depends on onCreate having run first.
     */
    private VideoShareService shareService;

    /**
     * Share menu callbacks. The WeChat, QQ and copy-link items subscribe to a VideoShareService
     * observable through addDisposable and count the share via onShareDone on success. An
     * IOException shows a network toast; any other error shows a generic failure toast.
     */
    private ShareMenuPopup.ShareMenuListener shareListener = new ShareMenuPopup.ShareMenuListener() {
        @Override
        public void onWechatShare() {
            addDisposable(shareService.prepareShareOfType(WXShareManager.ShareType.SCENESESSION, videoData)
                    .subscribe(this::onSessionShareResult, (e) -> showShareError(e)));
        }

        // ShareParams.BLANK is compared by identity; it means the WeChat share could not be
        // prepared, so an install-WeChat toast is shown and no share is counted.
        private void onSessionShareResult(ShareParams shareParams) throws Exception {
            if (shareParams == ShareParams.BLANK) {
                ToastUtils.show("请先安装微信");
            } else {
                onShareDone();
            }
        }

        private void showShareError(Throwable e) {
            ToastUtils.show(isNetworkError(e) ? "网络异常" : "分享失败");
        }

        @Override
        public void onWechatMomentsShare() {
            addDisposable(shareService.prepareShareOfType(WXShareManager.ShareType.SCENETIMELINE, videoData)
                    .subscribe(this::onTimelineShareResult, (e) -> showShareError(e)));
        }

        // Same rule as the session share: a BLANK result shows the install toast, and any other
        // result counts one share.
        private void onTimelineShareResult(ShareParams shareParams) throws Exception {
            if (shareParams == ShareParams.BLANK) {
                ToastUtils.show("请先安装微信");
            } else {
                onShareDone();
            }
        }

        @Override
        public void onQqMomentsShare() {
            // Unlike the WeChat items, this one prepares the share from the hosting activity
            // instead of from a share type.
            addDisposable(shareService.prepareShareFromActivity(getActivity(), videoData)
                    .subscribe(this::onLinkShared, (e) -> showShareError(e)));
        }

        private void onLinkShared(ShareParams result) throws Exception {
            onShareDone();
        }

        // Only an IOException counts as a network failure; any other throwable is reported as a
        // plain share failure.
        private boolean isNetworkError(Throwable e) {
            return e instanceof IOException;
        }

        @Override
        public void onReport() {
            ((VideoInfoPresenter) mPresenter).requestReportCategories();
        }

        @Override
        public void onDislike() {
            // Debounces repeated taps through FastClickChecker, so one dislike scrolls the feed
            // only once.
            if (FastClickChecker.isFastClick()) {
                return;
            }
            // Dismisses only while the activity is alive, so a window that is being torn down is
            // left alone.
            if (getActivity() != null && !getActivity().isFinishing()) {
                shareDialog.dismiss();
            }
            // Targets the column after the current one. Example: current column 3 with 5 groups
            // gives 4, which is in range, so the feed scrolls and a toast confirms. On the last
            // column (4) the target 5 is out of range and nothing happens, not even the toast.
            int succNextPosition = FeedPositionTracker.getInstance().getCurrentColumn() + 1;
            if (succNextPosition >=0 && succNextPosition < VideoFeedCache.getInstance().getGroupCount()) {
                navigateFeedTo(succNextPosition);
                ToastUtils.show(getActivity(), "操作成功，将减少此类信息推荐");
            }
        }

        @Override
        public void onDownloadMomentsShare() {
            // Checks connectivity before saving to the gallery, then logs a ShareClick with the
            // Gallery method and asks the presenter to request the video's view data.
            if (NetworkUtil.isNetworkConnected(context)) {
                if (videoData != null) {
                    EventLogger.getInstance().logEvent(new ShareClick(videoData, EMConstant.ShareMethod.Gallery, "default"));
                    ((VideoInfoPresenter) mPresenter).requestVideoView(videoData);
                }
            } else {
                ToastUtils.show(getActivity(), "没有网络连接，请检查网络");
            }
        }

        @Override
        public void onDelete() {
        }

        @Override
        public void onCopyLink() {
            // Copy-link prepares a plain share of the video and counts it like the other items on
            // success.
            addDisposable(shareService.prepareShare(videoData)
                    .subscribe(this::onImageShared, (e) -> showShareError(e))
            );
        }

        private void onImageShared(ShareParams result) throws Exception {
            onShareDone();
        }
    };
    /**
     * True while the share icon shows the WeChat icon. It blocks a second pulse, and it makes
     * reportShare log the share as a WeChat share.
     */
    boolean wechatAnimating = false;
    /**
     * Set once the share menu has been opened for this video. It stops checkShareAnimation from
     * restarting the WeChat prompt until setShareCount(..., true) resets it for a newly bound
     * video.
     */
    boolean shareDone = false;
    /**
     * Play count that triggers the WeChat share prompt, read from ClientConfig; a value below 1
     * turns the prompt off.
     */
    private int threshold;

    public static VideoInfoFragment newInstance() {
        return new VideoInfoFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_video_info;
    }

    /**
     * Walks up two fragment levels to the feed and scrolls it. A null parent or grandparent makes
     * the call do nothing.
     */
    private void navigateFeedTo(int position) {
        if(getParentFragment() != null){
            FeedFragment feedFragment =
                    (FeedFragment)getParentFragment().getParentFragment();
            if (feedFragment != null) {
                feedFragment.scrollToPosition(position);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareService = ServiceLocator.getService(VideoShareService.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for drawable lookups and cleared in onDestroy; cancelWeChatAnimation and
        // checkShareAnimation return early while it is null.
        context = view.getContext();
        pipApi = Speedy.get().appendObservalApi(UserApi.class);
        threshold = ClientConfig.getPlayNumExchangeLogo(MainApplication.getInstance());
        collectImage = view.findViewById(R.id.video_collect_img);
        // The icon and its count text share the same listener, so tapping either one acts the same
        // way.
        collectImage.setOnClickListener(clickListener);
        view.findViewById(R.id.tv_collect_sum).setOnClickListener(clickListener);
        collectSum = view.findViewById(R.id.tv_collect_sum);
        collectSum.setOnClickListener(clickListener);
        lottieStub = view.findViewById(R.id.video_collect_lottie_img_stub);
        commentNumBg = view.findViewById(R.id.bottom_comment_num_bg);
        commentNumBg.setOnClickListener(clickListener);
        view.findViewById(R.id.bottom_comment_num_text).setOnClickListener(clickListener);
        commentNumText = view.findViewById(R.id.bottom_comment_num_text);
        commentNumText.setOnClickListener(clickListener);
        shareImage = view.findViewById(R.id.video_share_img);
        shareImage.setOnClickListener(clickListener);
        shareSum = view.findViewById(R.id.tv_share_sum);
        shareSum.setOnClickListener(clickListener);

        // The mask is built in code because it goes into the activity window, not into this
        // fragment's layout.
        maskView = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        maskView.setBackgroundColor(Color.argb(128, 0, 0, 0));
        maskView.setVisibility(View.GONE);
        // Because it sits in the activity's content, the mask covers the whole screen and outlives
        // this view unless onDestroyView removes it.
        getActivity().getWindow().addContentView(maskView, params);

        // Binds a video handed over before the view existed; passing true also resets the WeChat
        // prompt through updateCounts.
        if (videoData != null) {
            bindVideo(videoData, true);
        }
        applyStatusBarPadding();
    }

    /**
     * When the bottom bar is hidden, pushes the content down by the navigation bar height on top
     * of the existing top padding: 24px plus a 48px bar gives 72px. Left, right and bottom padding
     * are set to 0.
     */
    private void applyStatusBarPadding() {
        if (!BottomBarConfig.getInstance().isBottomBarShown()) {
            int navHeight = BottomBarConfig.getInstance().getNavigationBarHeight(getActivity());
            getView().setPadding(0, getView().getPaddingTop() + navHeight, 0, 0);
        }
    }

    /**
     * Only stores the reference; the views pick it up in onViewCreated or through the count
     * setters.
     */
    public void setVideoData(VideoData videoData) {
        this.videoData = videoData;
    }

    /**
     * True when there is no video or the video has no attached object.
     */
    private boolean isInvalid(VideoData videoData) {
        return videoData == null || videoData.getObject() == null;
    }

    /**
     * Refreshes the share count, favorite count and like icon without animation; replace=true in
     * setShareCount also resets the WeChat prompt state for the new video.
     */
    public void updateCounts(VideoData videoData) {
        setShareCount(videoData.getShareNum(), true);
        setFavoriteCount(videoData.getFavoriteNum());
        setLikeState(videoData.getFavorite(), false);
    }

    /**
     * Returns early until the view exists. A like shows the red icon and, if animate is set, plays
     * the Lottie burst. An unlike first cancels a running burst, whose cancel callback restores
     * the static icon, and then shows the normal icon.
     */
    private void setLikeState(boolean like, boolean animate) {
        if(collectImage == null){
            return;
        }
        if (like) {
            collectImage.setImageResource(R.drawable.feed_icon_like_red);
            if (animate) {
                playLikeAnimation();
            }
        } else {
            if(animate && collectLottie != null) {
                collectLottie.cancelAnimation();
            }
            collectImage.setImageResource(R.drawable.feed_icon_like_normal);
        }
    }

    private void playLikeAnimation() {
        // the lottie view is inflated lazily on the first like
        if (collectLottie == null) {
            // A ViewStub can be inflated only once, so the null check on collectLottie keeps this
            // to the first like.
            lottieStub.inflate();
            collectLottie = getView().findViewById(R.id.video_collect_lottie_img);
        }
        collectLottie.setVisibility(View.VISIBLE);
        // The static icon stays hidden while the burst plays, and the listener below shows it
        // again when the burst ends or is cancelled.
        collectImage.setVisibility(View.INVISIBLE);
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                collectLottie.setVisibility(View.GONE);
                collectImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                collectLottie.setVisibility(View.GONE);
                collectImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        // Clearing old listeners first keeps repeated likes from stacking duplicate restore
        // callbacks.
        collectLottie.removeAllAnimatorListeners();
        collectLottie.addAnimatorListener(animatorListener);
        // Resetting progress to 0 makes a quick second like replay from the start.
        collectLottie.setProgress(0f);
        collectLottie.playAnimation();
    }

    /**
     * Zero or negative counts show "0". Positive counts are shortened by StringFormatUtils, and if
     * that throws, a fixed label is shown instead of a number.
     */
    private void setFavoriteCount(long count) {
        if (collectSum == null) {
            return;
        }
        if (count > 0) {
            String str;
            try {
                str = StringFormatUtils.formatCountShort(count);
            } catch (Exception e) {
                str  = "点赞";
            }
            collectSum.setText(str);
        } else {
            collectSum.setText("0");
        }
    }

    /**
     * replace=true means a new video is being bound, so shareDone and the WeChat prompt are reset,
     * even before the view exists. incrementShare passes false so that a completed share keeps
     * shareDone.
     */
    public void setShareCount(long count, boolean replace) {
        if (replace) {
            shareDone = false;
            cancelWeChatAnimation();
        }
        if (shareSum == null) {
            return;
        }
        if (count > 0) {
            shareSum.setText(StringFormatUtils.formatCountShort(count));
        } else {
            shareSum.setText("0");
        }
    }

    /**
     * Acts only while the prompt is active: it ends the pulse and swaps back to the regular share
     * icon. The drawable lookup needs context.
     */
    private void cancelWeChatAnimation() {
        if (context == null) {
            return;
        }
        if (wechatAnimating) {
            wechatAnimating = false;
            if (animatorSet != null) {
                animatorSet.end();
            }
            shareImage.setImageDrawable(context.getResources().getDrawable(R.drawable.feed_icon_like_transport));
        }
    }

    // swaps the share icon to the WeChat icon with a pulse once the play count reaches the threshold
    public void checkShareAnimation(int num) {
        // A threshold below 1 turns the prompt off; without a context the drawable cannot be
        // loaded.
        if (threshold < 1 || context == null) {
            return;
        }

        if (wechatAnimating) {
            return;
        } else {
            // Example: with threshold 3, a num of 3 and no share yet, the prompt starts. After the
            // user opens the share menu, shareDone keeps it off however high num grows.
            if (num >= threshold && !shareDone) {
                wechatAnimating = true;
                shareImage.setImageDrawable(context.getResources().getDrawable(R.drawable.feed_icon_wechat_transport));
                // Each scale goes 1.0 to 0.8 to 1.0 and then plays once more in reverse. The set's
                // 1000 ms applies to each child, so the icon pulses twice over about two seconds.
                ObjectAnimator viewGroupAnimatorScaleX = ObjectAnimator.ofFloat(shareImage, "scaleX",
                        1.0f, 0.8F, 1.0f);
                viewGroupAnimatorScaleX.setRepeatCount(1);
                viewGroupAnimatorScaleX.setRepeatMode(ValueAnimator.REVERSE);

                ObjectAnimator viewGroupAnimatorScaleY = ObjectAnimator.ofFloat(shareImage, "scaleY",
                        1.0f, 0.8F, 1.0f);
                viewGroupAnimatorScaleY.setRepeatCount(1);
                viewGroupAnimatorScaleY.setRepeatMode(ValueAnimator.REVERSE);
                animatorSet = new AnimatorSet();
                animatorSet.setDuration(1000).setInterpolator(new DecelerateInterpolator());
                // X and Y play together, so the icon shrinks evenly.
                animatorSet.play(viewGroupAnimatorScaleX).with(viewGroupAnimatorScaleY);
                animatorSet.start();
            }
        }
    }

    /**
     * Visibility follows EMConstant.autoPlayEnabled: shown when it is set, hidden otherwise. The
     * text is updated either way, with "0" for counts of 0 or less.
     */
    public void setCommentCount(int num) {
        if (EMConstant.autoPlayEnabled) {
            showCommentNum(num);
        } else {
            hideCommentNum();
        }
        if (num > 0) {
            commentNumText.setText(StringFormatUtils.formatCountShort(num));
        } else {
            commentNumText.setText("0");
        }
    }

    private void showCommentNum(int num){
        commentNumText.setVisibility(View.VISIBLE);
    }

    private void hideCommentNum(){
        commentNumText.setVisibility(View.GONE);
    }

    /**
     * A double tap only likes and never unlikes: a video that is already a favorite is left alone,
     * but the heart overlay is drawn at the tap point in both cases.
     */
    public void onDoubleTap(MotionEvent e) {
        if (videoData != null && !videoData.getFavorite()) {
            toggleFavorite(false);
        }
        showDoubleTapLike((int) e.getX(), (int) e.getY());

    }


    /**
     * Flips the flag locally first and logs the source ("icon" or "double_click"). It then moves
     * the count by one: 10 becomes 11 on a like and 10 again on an unlike. It does nothing while
     * the feed cache holds no groups.
     */
    private void toggleFavorite(boolean fromIcon){
        if(VideoFeedCache.getInstance().getGroupCount() < 1){
            return;
        }

        final VideoData video = videoData;
        if (video == null){
            return;
        }

        video.setFavorite(!video.getFavorite());
        EventLogger.getInstance().logEvent(new Favorite(video, fromIcon ? "icon" : "double_click"));

        if (isInvalid(video)) {
            requestCollect(video);
        }
        long num = video.getFavoriteNum();
        num = video.getFavorite() ? num + 1 : num -1;
        video.setFavoriteNum(num);
        setFavoriteCount(num);

        setLikeState(video.getFavorite(), true);
    }

    /**
     * Adds a temporary 160dp Lottie heart to the parent fragment's view, cast to RelativeLayout.
     * Any exception, including a failed cast, is swallowed, so the tap never crashes.
     */
    public void showDoubleTapLike(int x, int y) {
        FragmentActivity activity =  getActivity();
        if(activity == null){
            return;
        }
        try {
            if (getFeedContainer() == null) {
                return;
            }

            RelativeLayout rl_container = (RelativeLayout)getFeedContainer();
            LottieAnimationView lottieAnimationView = new LottieAnimationView(getActivity());
            lottieAnimationView.setAnimation("ani_feed_icon_like_double.json");
            lottieAnimationView.setId(R.id.lottie_animation_view);
            int size = DensityUtil.dpToPx(activity, 160F);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(size, size);
            // Centres the heart horizontally on the tap and puts its bottom edge at the tap. With
            // size 480px and a tap at (500, 900), the margins are left 260 and top 420.
            rl.leftMargin = x - size / 2;
            rl.topMargin = y - size;
            rl_container.addView(lottieAnimationView, rl);

            Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    removeLikeView(lottieAnimationView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    removeLikeView(lottieAnimationView);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            };
            lottieAnimationView.addAnimatorListener(animatorListener);
            lottieAnimationView.playAnimation();
        } catch (Exception olderSdkVersionIsWrong) {
        }
    }

    /**
     * Removal is posted to the main handler, so it runs after the animator callback returns; if
     * the parent view is already gone, nothing is removed.
     */
    private void removeLikeView(final LottieAnimationView lottieAnimationView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = getFeedContainer();
                if (parent != null) {
                    parent.removeView(lottieAnimationView);
                }
            }
        });
    }

    /**
     * Sends the new favorite state as a JSON body that Gson builds from the video id and flag;
     * both the success and the error handlers are empty.
     */
    private void requestCollect(VideoData videoData) {
        CollectVideoToggleReq collectVideoToggleReq =
                new CollectVideoToggleReq(videoData.getVid(), videoData.getFavorite());
        Gson gson = new Gson();
        String json = gson.toJson(collectVideoToggleReq);
        Observable<RealRsp<CollectData>> observable = pipApi.toggleFavorite(json);
        disposables.add(observable.compose(SchedulerTransformer.create()).subscribe(result -> {
        }, throwable -> {}));
    }

    /**
     * Opens the comments page first, then plays a 100 ms shrink on the badge background.
     */
    private void openComments() {
        ScaleAnimation collectAnimation =
                AnimationFactory.createScaleOut(100L, 0.8F, null);
        showCommentsPage();
        commentNumBg.startAnimation(collectAnimation);
    }

    /**
     * Passes the video as a parcelable under "vid_key", with "intent_from" set to 0, to the
     * activity's restoreState. Nothing happens when the activity is finishing or not Restorable,
     * or when the video is null.
     */
    private void showCommentsPage() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (videoData != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("vid_key", videoData);
            bundle.putInt("intent_from", 0);

            if (getActivity() instanceof Restorable) {
                ((Restorable) getActivity()).restoreState(bundle);
            }
        }
    }



    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_collect_img:
                case R.id.tv_collect_sum:
                    toggleFavorite(true);
                    break;
                case R.id.bottom_comment_num_bg:
                case R.id.bottom_comment_num_text:
                    if (isInvalid(videoData)) {
                        openComments();
                    }
                    break;
                case R.id.tv_share_sum:
                case R.id.video_share_img:
                    if (videoData != null && isInvalid(videoData)) {
                        playShareAnimation(videoData);
                        break;
                    }
                    // Otherwise the share menu opens only when the ClientConfig flag equals 1 and
                    // VideoDataUtils reports a video object.
                    if (ClientConfig.isShareActiveAd() == 1 && VideoDataUtils.hasVideoObject(videoData)) {
                        playShareAnimation(videoData);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Plays a 200 ms shrink on the share icon. When it ends, the scale is reset; on the next
     * main-loop pass the share is logged and the menu opens if the activity is still running.
     */
    private void playShareAnimation(VideoData videoData) {
        final ScaleAnimation shareAnimation =
                AnimationFactory.createScaleOut(200L, 0.8F, null);
        // Without fill-after, the icon springs back to full size when the animation ends.
        shareAnimation.setFillAfter(false);
        shareAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                shareImage.setScaleX(1.0F);
                shareImage.setScaleY(1.0F);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // reportShare runs before the menu opens so it still sees wechatAnimating
                        // and can log the share as WeChat-prompted.
                        reportShare();
                        if (!isActivityFinishing()) {
                            showShareDialog();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        shareImage.startAnimation(shareAnimation);
    }

    /**
     * Uses mode 4 for videos that have a video object and mode 1 otherwise; the popup only shows
     * while the parent fragment still has a view.
     */
    private void showShareDialog() {
        if (getActivity() != null && !getActivity().isFinishing() && shareEnabled) {
            if (shareDialog == null) {
                shareDialog =
                        new ShareMenuPopup(getActivity(), shareListener, 1);
            }
            if (VideoDataUtils.hasVideoObject(videoData)) {
                shareDialog.setMode(4);
            }else{
                shareDialog.setMode(1);
            }

            if(getFeedContainer() == null){
                return;
            }

            shareDialog.show();
        }
    }

    /**
     * Returns null when the fragment is not nested, or when the parent's view is gone.
     */
    private ViewGroup getFeedContainer() {
        Fragment parent = getParentFragment();
        return parent != null ? (ViewGroup)parent.getView() : null;
    }

    /**
     * Logs a Share event with the WeChat method if the prompt was active, and Normal otherwise. It
     * then clears the prompt and sets shareDone, so opening the menu counts as sharing for the
     * prompt's purposes.
     */
    private void reportShare() {
        VideoData video = videoData;
        if(video != null){
            if(wechatAnimating){
                EventLogger.getInstance().logEvent(new Share(video, EMConstant.ShareMethod.WeChat, ""));
            }else{
                EventLogger.getInstance().logEvent(new Share(video, EMConstant.ShareMethod.Normal, ""));
            }
        }
        cancelWeChatAnimation();
        shareDone = true;
    }

    /**
     * A detached fragment (null activity) counts as not finishing; showShareDialog then checks the
     * activity itself.
     */
    private boolean isActivityFinishing() {
        return getActivity() != null && getActivity().isFinishing();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clearing on pause cancels favorite requests still in flight from requestCollect; a
        // CompositeDisposable stays usable after clear.
        if (disposables != null) {
            disposables.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted, as a view can be destroyed while the activity's content is being laid out.
        final View mask = maskView;
        if (mask != null) {
            mask.post(() -> {
                // The parent check skips removal if the mask has already been detached.
                if (mask.getParent() != null) {
                    ((ViewGroup) mask.getParent()).removeView(mask);
                }
            });
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return createFeedPresenter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending heart removals and share-menu openings so they cannot run after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        // registerBus and unregisterBus normally drive bus registration; this unregisters in any
        // case.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Dismissal is wrapped because the popups' window may already be gone; failures are only
        // printed.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(disposables != null){
            disposables = null;
        }
        // With context cleared, cancelWeChatAnimation and checkShareAnimation return at once from
        // here on.
        context = null;
        pipApi = null;
    }

    /**
     * Holds the subscriptions that requestCollect adds directly.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Stores the video and sets the comment count, then fills the share, favorite and like state
     * through updateCounts.
     */
    private void bindVideo(VideoData video, boolean scrollToCurrent) {
        if (video == null) {
            return;
        }

        V8Log.logInfo("videoOperate", video.getVid() + "---");

        videoData = video;
        setCommentCount(video.getCommentNum());

        updateCounts(video);
    }

    public void onShareDone() {
        VideoData video = videoData;
        incrementShare(video);
    }

    /**
     * Counts a completed share locally, so 7 becomes 8, without resetting shareDone, and then asks
     * the presenter to report it.
     */
    private void incrementShare(VideoData video) {
        if (video == null) {
            return;
        }
        long shareNum = video.getShareNum() ;
        video.setShareNum(shareNum + 1);
        setShareCount(shareNum + 1, false);
        ((VideoInfoPresenter) mPresenter).shareVideo(video);
    }

    /**
     * Copies the categories into a mutable ArrayList for the bundle. A null array, an empty list,
     * a null video or a finishing activity shows nothing. The "vid" extra is only added when the
     * video has no video object.
     */
    public void showReportDialog(ReportItemData[] itemDatas) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || itemDatas == null) {
            return;
        }
        List<ReportItemData> reportItemDataList = new ArrayList<>(Arrays.asList(itemDatas));

        if(videoData == null){
            return;
        }

        if (reportItemDataList.size() > 0) {
            Intent intent = new Intent(activity, UserReportActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("category",
                    (ArrayList)reportItemDataList);
            if(!VideoDataUtils.hasVideoObject(videoData)){
                bundle.putLong("vid", videoData.getVid());
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Saves the video to the album using the response's download URL; a null response does
     * nothing.
     */
    public void downloadVideo(VideoDownRsp videoDownRsp) {
        if(videoDownRsp != null){
            new VideoSaveToAlbum(getActivity()).startToDownVideo(
                    videoData,
                    videoDownRsp.getDownUrl(), getActivity());
        }
    }

    protected VideoInfoPresenter createFeedPresenter() {
        return new VideoInfoPresenter();
    }

    /**
     * A delete event subtracts deleteNum and any other event adds one; 12 with deleteNum 2 gives
     * 10.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshCommentNum(CommentNumEvent event) {
        VideoData videoData = this.videoData;
        if (event.isDelete) {
            videoData.setCommentNum(videoData.getCommentNum() - event.deleteNum);
        } else {
            videoData.setCommentNum(videoData.getCommentNum() + 1);
        }
        setCommentCount(videoData.getCommentNum());
    }

    /**
     * Marks the comment as coming from this device by comparing udids. It then increments the
     * bound video's count when the cid matches; otherwise it increments every cached video with
     * that cid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddComment(CommentData commentData) {
        if (commentData == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (DeviceData.getInstance(activity).getUdid().equals(commentData.getUdid())) {
            commentData.setThisDevice(true);
        } else {
            commentData.setThisDevice(false);
        }

        VideoData videoData = this.videoData;
        if (videoData != null && videoData.getCid() == commentData.getCid()) {
            videoData.setCommentNum(videoData.getCommentNum() + 1);
            setCommentCount(videoData.getCommentNum());
        } else {
            updateCommentCountForCid(commentData);
        }

    }

    /**
     * Changes only the cached VideoData objects and no views; bindVideo shows the new count, since
     * it reads getCommentNum. Null groups are skipped, and each entry with a matching cid is
     * incremented.
     */
    private void updateCommentCountForCid(CommentData commentData) {
        VideoFeedCache feedCache  = VideoFeedCache.getInstance();
        for (int i = 0; i < feedCache.getGroupCount(); i++) {
            List<VideoData> videoDataList = feedCache.getGroup(i);
            if(videoDataList == null){
                continue;
            }
            for (VideoData video : videoDataList) {
                if (video.getCid() == commentData.getCid()) {
                    video.setCommentNum(video.getCommentNum() + 1);
                }
            }
        }
    }

    /**
     * Calls tagged "FROM_CONTROLLER" are ignored; any other caller unregisters the fragment if it
     * is registered.
     */
    public void unregisterBus(String fromTag){
        if("FROM_CONTROLLER".equals(fromTag)){
            return;
        }

        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Same tag rule as unregisterBus; the isRegistered check keeps repeated calls from registering
     * twice.
     */
    public void registerBus(String fromTag){
        if("FROM_CONTROLLER".equals(fromTag)){
            return;
        }

        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }
    /**
     * Always returns null, so callers never get an author layout from this fragment.
     */
    public AuthorLayout getAuthorLayout() {
        return null;
    }

}
