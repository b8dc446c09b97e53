/*
 * Binds one video post in a list: sizes the video view and cover, loads the cover image, and picks
 * a playback action from the item's VideoState held by the adapter's list controller. setData
 * stores the post, attaches its video to this cell's VideoPlayController, then runs the layout,
 * cover, loading and playback updates in that order. When a start is issued, a check run through
 * UiThreadPool may post a loading indicator, unless a later view update has already set
 * suppressRetry. The cell is also the VideoCellView through which cover, loading and error are
 * shown or hidden, stats params are built and playback is stopped.
 */
package com.zalretor.square.ui.adapter.item;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.util.VideoLayoutUtil;
import com.lorvidor.uhplayer.IjkVideoView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.libs.glide.GlideApp;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.VideoStateListener;
import com.zalretor.square.ui.adapter.controller.VideoPlayController;
import com.zalretor.square.ui.adapter.controller.VideoState;
import com.zalretor.square.ui.adapter.controller.VideoListPlayController;
import com.zalretor.square.ui.adapter.holder.VideoViewHolder;
import com.zalretor.square.util.SquareLog;

import java.util.HashMap;
import java.util.Map;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

public class VideoCell extends BaseSquareItem<VideoViewHolder, ListBean> implements
        WeakHandler.WeakMessageListener, VideoCellView {

  private static final String TAG = "i";

  private Context context;

  private WeakHandler handler = new WeakHandler(this);

  private VideoStateListener stateListener;

  private ListBean item;
  private IjkVideoView videoView;
  private VideoClickListener clickListener = new VideoClickListener();
  private VideoPlayController controller;
  /**
   * Cleared at the start of each updatePlayback and set by showLoading, hideLoading, showError and
   * stopPlayback; while it is set, scheduleRefresh does not show the delayed loading indicator.
   */
  private boolean suppressRetry;
  // Views
  private ImageView coverImage;
  private TextView errorText;
  private ImageView playIcon;
  private ImageView loadingIcon;
  private ProgressBar progressBar;
  private LinearLayout itemLayout;
  private View videoViewContainer;

  private String pageSource;

  /**
   * pageSource is the adapter's tab name, or empty when the holder has no adapter; it labels click
   * reports and is passed to this cell's own VideoPlayController.
   */
  public VideoCell(VideoViewHolder holder) {
    super(holder);

    if (holder.adapter != null) {
      pageSource = holder.adapter.getTabName();
    } else {
      pageSource = "";
    }

    controller = new VideoPlayController(pageSource);
  }

  /**
   * Must run before setData, since every update step reads these views; the progress bar is handed
   * to the video view.
   */
  public void bindViews(View v) {
    context = v.getContext();
    videoView = (IjkVideoView) v.findViewById(R.id.video_view);
    progressBar = (ProgressBar) v.findViewById(R.id.video_progressBar);
    videoView.setProgressBar(progressBar);
    playIcon = (ImageView) v.findViewById(R.id.play_icon);
    loadingIcon = (ImageView) v.findViewById(R.id.loading_icon);
    coverImage = (ImageView) v.findViewById(R.id.iv_square_video_cover);
    itemLayout = (LinearLayout) v.findViewById(R.id.square_video_item);
    videoViewContainer = v.findViewById(R.id.video_view_container);
    errorText=(TextView)v.findViewById(R.id.error);
  }

  @Override
  public void setData(final ListBean data) {
    item = data;

    // The video's author id is copied from the post's uid before the controller is attached.
    if (data.getContent().getVideo() != null) {
      data.getContent().getVideo().setAuthorId(data.getUid());
    }

    // Update video model
    controller.attach(data.getContent().getVideo(), this);

    // Sizes come first so cover and video share the same dimensions, then cover and loading
    // visibility follow the current state, then the playback action for that state.
    updateLayoutSize();
    updateCover();
    updateLoading();
    updatePlayback();
  }

  @Override
  public void setOnVideoStateChangeListener(VideoStateListener listener) {
    stateListener = listener;
  }

  @Override
  public VideoStateListener getStateListener() {
    return this.stateListener;
  }

  private void updateCover() {
    VideoData video = item.getContent().getVideo();

    if (shouldShowCover()) {
      logVideo("show video cover " + getPosition());
      // The play icon appears only for Error, Unknown or Stopped; for example, a Starting or
      // Prepared item shows the cover without it.
      playIcon.setVisibility(shouldShowPlayIcon() ? VISIBLE : GONE);
      coverImage.setVisibility(VISIBLE);
      progressBar.setProgress(0);
      progressBar.setVisibility(GONE);

      String logo = video != null ? video.getLogo() : null;

      // Loading is skipped when the context is no longer alive; the image is requested at the same
      // computed size used for the layout.
      if (ImageLoader2.isContextAlive(context)) {
        int width = VideoLayoutUtil.computeItemWidth(context, video);
        int height = VideoLayoutUtil.computeItemHeight(context, video);

        GlideApp.with(context.getApplicationContext())
                .load(logo)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.color.transparent)
                .into(coverImage);
      }
    } else {
      coverImage.setVisibility(View.GONE);
      playIcon.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
    }
  }

  private void updateLoading() {
    loadingIcon.setVisibility(isPrepared() ? VISIBLE : GONE);
  }

  private void updatePlayback() {
    // Reset so that a start triggered by this bind may show the delayed loading indicator.
    suppressRetry = false;

    // The single listener is reused and re-pointed at the current item on each bind.
    videoViewContainer.setOnClickListener(clickListener.setItem(item));
    errorText.setVisibility(View.GONE);
    // Checks are ordered: Error wins, then Starting with a video, then Stopped, then Resuming or
    // Prepared, then Paused; for example, a Prepared item shows the loading icon from
    // updateLoading and is resumed here.
    if(isError()){
      showError();
    }else if (shouldStartVideo() && item.getContent().getVideo() != null) {
      final String playUrl = item.getContent().getVideo().getPlayUrl();
      final boolean started = controller.startPlay(
              playUrl,
              item.getContent().getVideo().getCompleteUrl(),
              item.getContent().getVideo().getVid());

      // The check runs on the UI thread pool; the loading indicator is then posted through the
      // weak handler.
      UiThreadPool.getInstance().execute(() -> scheduleRefresh(started, playUrl));
    } else if (shouldStopVideo()) {
      controller.stop("bind");
    } else if (shouldResumeVideo()) {
      controller.resume();
    } else if (shouldPauseVideo()) {
      controller.pause();
    }
  }

  private void scheduleRefresh(boolean started, String id) {
    // Loading is shown only if startPlay reported a start, the list controller says the url is not
    // yet playable, and no view update has since set suppressRetry.
    if (started && !getStateManager().isPlayable(id) && !suppressRetry) {
      handler.post(() -> onDelayedLoading());
    }
  }

  private void onDelayedLoading() {
    showLoading();
  }

  private Map<String, Object> buildStatsParams(ListBean item) {
    Map<String, Object> params = new HashMap<>();

    // Returns an empty map when there is no video; any exception while filling is swallowed,
    // keeping the keys already put.
    if (item.getContent() != null && item.getContent().getVideo() != null) {
      try {
        params.put("post_type", item.getSource());
        params.put("post_id", item.getId());
        params.put("vid", item.getContent().getVideo().getVid());
        params.put("category_id", item.getContent().getVideo().getCategoryId());
        params.put("author_id", item.getUid());
        // cid repeats the vid value; topic_id comes from the first topic only.
        params.put("cid", item.getContent().getVideo().getVid());
        if (item.getContent().getTopics() != null && !item.getContent().getTopics().isEmpty()) {
          params.put("topic_id", item.getContent().getTopics().get(0).getTopic_id());
        }
      } catch (Exception e) {
      }
    }

    return params;
  }

  /**
   * The casts assume both views sit in FrameLayouts.
   */
  private void updateLayoutSize() {
    VideoData video = item.getContent().getVideo();

    int width = VideoLayoutUtil.computeItemWidth(context, video);
    int height = VideoLayoutUtil.computeItemHeight(context, video);

    // Video view and cover
    FrameLayout.LayoutParams videoParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
    FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) coverImage.getLayoutParams();

    applySize(videoParams, coverParams, width, height);
  }

  private void applySize(
          FrameLayout.LayoutParams videoParams,
          FrameLayout.LayoutParams coverParams,
          int width,
          int height) {

    videoParams.width = width;
    videoParams.height = height;

    coverParams.width = width;
    coverParams.height = height;
  }

  @Override
  public String getUniqueKey() {
    return item.getUnique_key();
  }

  @Override
  public void showCover() {
    coverImage.setVisibility(VISIBLE);
    playIcon.setVisibility(VISIBLE);
    progressBar.setProgress(0);
    progressBar.setVisibility(GONE);
  }

  public void hideCover() {
    logVideo("hide video cover " + getPosition());
    coverImage.setVisibility(GONE);
    playIcon.setVisibility(GONE);
    progressBar.setProgress(0);
    progressBar.setVisibility(GONE);
  }

  @Override
  public void showLoading() {
    loadingIcon.setVisibility(VISIBLE);
    playIcon.setVisibility(GONE);
    // Setting this makes a scheduleRefresh that runs later skip showing loading.
    suppressRetry = true;
  }

  @Override
  public void hideLoading() {
    loadingIcon.setVisibility(GONE);
    suppressRetry = true;
  }

  public void showError() {
    loadingIcon.setVisibility(View.GONE);
    playIcon.setVisibility(View.GONE);
    errorText.setVisibility(View.VISIBLE);
    suppressRetry = true;
  }

  /**
   * Clears the error, loading, cover and play icon, leaving the video view uncovered.
   */
  @Override
  public void reset() {
    errorText.setVisibility(View.GONE);
    hideLoading();
    hideCover();
  }

  @Override
  public void hideError() {
    errorText.setVisibility(View.GONE);
  }

  @Override
  public IjkVideoView getVideoView() {
    return videoView;
  }

  @Override
  public VideoPlayController getPlayController() {
    return controller;
  }

  @Override
  public VideoListPlayController getStateManager() {
    // Returns null when the holder has no adapter.
    if(holder.adapter!=null){
      return holder.adapter.getController();
    }
    return null;
  }

  @Override
  public Map<String, Object> buildStatsMap() {
    Map<String, Object> params = new HashMap<>();

    if (item.getContent() != null && item.getContent().getVideo() != null) {
      try {
        params.put("post_type", item.getSource());
        params.put("post_id", item.getId());
        params.put("vid", item.getContent().getVideo().getVid());
        params.put("category_id", item.getContent().getVideo().getCategoryId());
        params.put("author_id", item.getUid());
        params.put("cid", item.getContent().getVideo().getVid());
        if (item.getContent().getTopics() != null && !item.getContent().getTopics().isEmpty()) {
          params.put("topic_id", item.getContent().getTopics().get(0).getTopic_id());
        }
      } catch (Exception e) {
      }
    }

    return params;
  }

  @Override
  public void stopPlayback() {
    // Unlike showCover, this also stops the video view, hides loading and error, and suppresses
    // the delayed loading indicator.
    videoView.stopPlayback();
    coverImage.setVisibility(VISIBLE);
    playIcon.setVisibility(VISIBLE);
    loadingIcon.setVisibility(GONE);
    suppressRetry = true;
    errorText.setVisibility(GONE);
    progressBar.setProgress(0);
  }

  /**
   * The handler is only used to post runnables, so messages are ignored.
   */
  @Override
  public void handleWeakMessage(Message message) {

  }

  /**
   * The cover is hidden only while Playing, Paused or Resuming.
   */
  private boolean shouldShowCover() {
    VideoState state = currentState();

    return !VideoState.Playing.equals(state)
            && !VideoState.Paused.equals(state)
            && !VideoState.Resuming.equals(state);
  }

  private boolean shouldStartVideo() {
    VideoState state = currentState();
    logVideo("shouldStartVideo " + getPosition() + " " + state);

    return VideoState.Starting.equals(state);
  }

  private boolean shouldResumeVideo() {
    VideoState state = currentState();
    logVideo("shouldResumeVideo " + getPosition() + " " + state);

    return VideoState.Resuming.equals(state)
            || VideoState.Prepared.equals(state);
  }

  private boolean shouldPauseVideo() {
    VideoState state = currentState();
    logVideo("shouldPauseVideo " + getPosition() + " " + state);

    return VideoState.Paused.equals(state);
  }

  private boolean shouldStopVideo() {
    VideoState state = currentState();
    logVideo("shouldStopVideo " + getPosition() + " " + state);

    return VideoState.Stopped.equals(state);
  }

  private boolean isPrepared() {
    VideoState state = currentState();

    return VideoState.Prepared.equals(state);
  }

  private boolean shouldShowPlayIcon() {
    VideoState state = currentState();

    return VideoState.Error.equals(state)
            || VideoState.Unknown.equals(state)
            || VideoState.Stopped.equals(state);
  }

  private boolean isError() {
    return currentState().equals(VideoState.Error);
  }

  /**
   * State lives in the adapter's list controller, keyed by the item's unique key rather than held
   * in this cell, so a rebound holder reads the state of its new item.
   */
  private VideoState currentState() {
    return holder.adapter.getController().getState(item.getUnique_key());
  }

  private void logVideo(String msg) {
    SquareLog.debug("[Video] [" + TAG + "] " + msg);
  }

  class VideoClickListener implements View.OnClickListener {

    ListBean item;

    VideoClickListener setItem(ListBean item) {
      this.item = item;
      return this;
    }

    @Override
    public void onClick(View v) {
      // Rapid repeat clicks are dropped; otherwise the click is reported with pageSource and the
      // item's stats, then the adapter opens the video page.
      if (CommonHelper.isRapidClick()) {
        return;
      }

      LogReporter.getInstance().reportEvent("square_video_clk", pageSource, buildStatsParams(item));

      holder.adapter.openVideoPage(item.getContent().getVideo(),item.getId(),item.getType());
    }
  }
}
