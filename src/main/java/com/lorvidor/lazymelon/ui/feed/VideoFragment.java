/*
 * Shows one feed video item: a cover image, an IjkVideoView player, a child info fragment and an
 * audio-record child fragment that all share the VideoData read from the arguments. onCreate reads
 * that data and registers for volume changes, initData finds the views and attaches one player
 * listener, and onViewCreated sizes the layout and adds the child fragments. The presenter and
 * host then drive playback through setPlaySource, setCoverUrl, setTitle and setAuthorName, which
 * play, resume, pause and stop. These methods share the atomic playState, which decides which
 * calls act. Watch time is reported as deltas against lastReportedPosition, and playback goes
 * through the video proxy cache when one is available.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.Observer;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;

import com.airbnb.lottie.LottieAnimationView;
import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.route.ServiceLocator;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.debug.PowerInfoSwitch;
import com.lorvidor.lazymelon.feed.api.VideoPreloadService;
import com.lorvidor.lazymelon.network.download.DownloaderWrapper;
import com.lorvidor.lazymelon.network.video.view_complete.VideoViewCompleteReq;
import com.lorvidor.lazymelon.param.log.VideoPauseClk;
import com.lorvidor.lazymelon.param.log.VideoResumeClk;
import com.lorvidor.lazymelon.param.videolog.VideoLogMonitor;
import com.lorvidor.lazymelon.ui.core.FeedItemContract;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.core.VolumeChangeListener;
import com.lorvidor.lazymelon.ui.feed.presenter.FeedItemPresenter;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedAudioListener;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedMarker;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.SlideDirections;
import com.lorvidor.lazymelon.work.WebSourceWorker;
import com.lorvidor.uhplayer.IjkVideoView;
import com.lorvidor.uhplayer.PlayerLifecycle;
import com.zalretor.android.chocliz.laba.Laba;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.view.ChoclizAudioRecordFragment2;
import com.zalretor.android.chocliz.view.ChoclizFragment;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.util.DateUtil;
import com.zalretor.android.logging.Logger2;
import com.zalretor.cloud.Cloud;
import com.zalretor.live.work.LiveConfigWorker;
import com.zalretor.worker.request.AbsWorkRequest;

import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicReference;

public class VideoFragment extends BaseFragment implements WeakHandler.WeakMessageListener, FeedItemContract.FeedItemView, LifecycleObserverProvider, VolumeChangeListener, FeedAudioListener, ChoclizFragment.ChoclizCallback {

  private VideoData videoData;
  private IjkVideoView videoView;
  private ImageView coverView;
  private ProgressBar progressBar;
  private TextView debugEdit;
  private TextView debugInfoView;
  private TextView descView;
  private VideoInfoFragment infoFragment;
  private ChoclizAudioRecordFragment2 audioRecordFragment;
  private Laba audioContainer;
  private LottieAnimationView pauseAnimView;

  /**
   * Delegates to newPresenter so a subclass can supply a different presenter.
   */
  @Override protected BasePresenter createPresenter() {
    return newPresenter();
  }

  /**
   * The VideoData is stored as a parcelable argument so onCreate can read it back after the
   * fragment is recreated.
   */
  public static VideoFragment newInstance(VideoData videoData) {
    VideoFragment f = new VideoFragment();

    Bundle bundle = new Bundle();
    bundle.putParcelable("video_data", videoData);
    f.setArguments(bundle);

    return f;
  }

  @Override public ImageView getCoverView() {
    return coverView;
  }

  /**
   * Fails fast when the argument is missing, because every later step reads videoData.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    if (getArguments() == null || getArguments().getParcelable("video_data") == null) {
      throw new IllegalArgumentException("not set video data !");
    }

    videoData = getArguments().getParcelable("video_data");
    if (videoData != null) {
      // A full background download starts only when the configured preload buffering progress is
      // zero or less. loadAndPlay later stops that download once playback begins.
      if (ClientConfig.getPreloadBufferingProgress() <= 0) {
        VideoDownloadManager.getInstance().startDownload(videoData);
      }

      // The key joins the vid and the current feed column, so vid 123 in column 2 gives "123_2".
      // onDestroy removes the volume listener under this same key.
      playKey = videoData.getVid() + "_" + FeedPositionTracker.getInstance().getCurrentColumn();
      VolumeListenerRegistry.getInstance().addTagListener(playKey, this);
    }
    // videoData and playKey are assigned before the base onCreate runs.
    super.onCreate(savedInstanceState);

    // The presenter follows this fragment's lifecycle until onDestroy removes it.
    getLifecycle().addObserver((LifecycleObserver) mPresenter);
    weakHandler = new WeakHandler(this);
    preloadService = ServiceLocator.getService(VideoPreloadService.class);
  }

  @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Relies on coverView and videoView from initData and on preloadService from onCreate being
    // assigned already.
    adjustVideoLayout();

    FragmentManager fragmentManager = getChildFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
    // After recreation the info fragment is found by its tag and reused, so a second copy is not
    // added.
    infoFragment = (VideoInfoFragment) fragmentManager.findFragmentByTag("video_operation");
    if (infoFragment == null) {
      infoFragment = VideoInfoFragment.newInstance();
      fragmentTransaction.replace(R.id.video_info, infoFragment, "video_operation");
    }
    // The data is set before the commit, so the fragment already has it when commitNow attaches
    // it.
    infoFragment.setVideoData(videoData);

    // commitNow runs synchronously, so the info fragment is attached before the audio fragment
    // transaction below starts.
    fragmentTransaction.commitNow();

    // getAudioFragment reuses a tagged instance or creates one. Its wrapper listener is pointed at
    // audioContainer before the fragment is put into the audio_record_container slot.
    ChoclizAudioRecordFragment2 audioFragment = getAudioFragment();
    onFeedItemChanged(audioFragment);
    audioFragment.setAudioWrapperListener(audioContainer);
    fragmentManager.beginTransaction().replace(R.id.audio_record_container, audioFragment, "fragment_chocliz_audio_record")
        .commitNowAllowingStateLoss();
  }

  /**
   * The cover's layout params get the fitted size from the preload service, and the player is
   * given the same width and height so video and cover line up.
   */
  private void adjustVideoLayout() {
    ViewGroup.LayoutParams params = coverView.getLayoutParams();
    params.width = preloadService.getFitWidth(videoData);
    params.height = preloadService.getFitHeight(videoData);
    videoView.setVideoLayoutSize(params.width, params.height);

    // 适配粘性底栏
    FrameLayout videoInfoLayout = (FrameLayout) rootView.findViewById(R.id.video_info);
    // With a sticky bottom bar, the info panel's bottom margin is reduced by the bar height.
    if (BottomBarConfig.getInstance().isBottomBarSticky()) {
      Context context = videoInfoLayout.getContext();
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) videoInfoLayout.getLayoutParams();
      marginLayoutParams.bottomMargin -= BottomBarConfig.getInstance().getBottomBarHeight(context);
    }
  }

  @Override public void initData() {
    // The debug text is shown only in the "localtest" channel and only when the debug_mode
    // preference is true.
    if (TextUtils.equals(MainApplication.getInstance().getChannelName(), "localtest")) {
      debugEdit = (TextView) rootView.findViewById(R.id.debug_edit);
      SharedPreferences sp = MainApplication.getInstance().getSharedPreferences("SETTING", Context.MODE_PRIVATE);
      if (sp.getBoolean("debug_mode", false)
          && debugEdit != null) {
        debugEdit.setText(videoData.getDebugString());
      }
    }

    audioContainer = (Laba) rootView.findViewById(R.id.feed_chocliz_container);
    descView = (TextView) rootView.findViewById(R.id.video_detail);
    // The debug overlay appears only when PowerInfoSwitch is on and data exists. Otherwise its
    // whole layout is hidden.
    if (PowerInfoSwitch.isEnabled() && videoData != null) {
      showDebugInfo();
    } else {
      rootView.findViewById(R.id.video_debug_info_layout).setVisibility(View.GONE);
    }
    updateDescView();

    videoView = (IjkVideoView) rootView.findViewById(R.id.video_view);

    coverView = (ImageView) rootView.findViewById(R.id.video_view_cover);
    progressBar = (ProgressBar) rootView.findViewById(R.id.video_progressBar);
    videoView.setImmersive(true);
    videoView.setProgressBar(progressBar);
    // When the surface is destroyed the cover is shown again, so the item does not appear blank
    // where the video was.
    videoView.setSurfaceListener(new PlayerLifecycle() {
      @Override public void onSurfaceCreated() {
      }

      @Override public void onSurfaceDestroyed() {
        coverView.setVisibility(View.VISIBLE);
      }
    });

    ((FeedItemContract.AbsFeedItemPresenter) mPresenter).bindVideoData(videoData);

    // Must run before any play call, because loadAndPlay, setTitle and setPlaySourceState use
    // playerListener, playHelper and logMonitor.
    setupPlayerListeners();
    audioContainer.initData(this, videoData);

    applyAudioMargin();
  }

  /**
   * Each call lowers the description's bottom margin by the bar height when the bar is sticky. The
   * text is then shown only when the remote switch is on and the description is non-empty.
   */
  public void updateDescView() {
    // 适配粘性底栏
    if (BottomBarConfig.getInstance().isBottomBarSticky()) {
      Context context = descView.getContext();
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) descView.getLayoutParams();
      marginLayoutParams.bottomMargin -= BottomBarConfig.getInstance().getBottomBarHeight(context);
    }

    if (isShowDesc()) {
      if (videoData != null && !TextUtils.isEmpty(videoData.getDesc())) {
        descView.setVisibility(View.VISIBLE);
        descView.setText(videoData.getDesc());
      } else {
        descView.setVisibility(View.GONE);
      }
    } else {
      descView.setVisibility(View.GONE);
    }
  }

  /**
   * Reads the remote flag as text and parses it: "1" gives true, while "2", null or "abc" gives
   * false. The NumberFormatException from "abc" is caught.
   */
  private boolean isShowDesc() {
    Object obj = Cloud.get().get("is_show_video_desc", String.class);
    try {
      if (obj != null && Integer.parseInt(obj.toString()) == 1) {
        return true;
      } else {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Builds the multi-line debug text from the video fields, the per-video statistics with their
   * overall averages, the add time, the device id and the impression id. It then adds a
   * copy-to-clipboard action.
   */
  private void showDebugInfo() {
    rootView.findViewById(R.id.video_debug_info_layout).setVisibility(View.VISIBLE);
    debugInfoView = (TextView) rootView.findViewById(R.id.video_debug_info);
    StringBuilder sb = new StringBuilder();
    if (FeedVideoUtils.isTopicVideo(videoData)) {
      sb.append("VC吧Id：" + videoData.getVc_id() + "\n");
    }
    sb.append("\uD83C\uDFAF实验信息：" + videoData.getAb() + "\n");
    sb.append("推荐队列：" + videoData.getStrategy() + "\n");
    sb.append("播放次数：" + videoData.getPlayNum() + "\n");
    if (videoData.getDebugInfo() != null) {
      // The pattern formats rates as percentages with three decimals, so 0.12345 becomes
      // "12.345%".
      DecimalFormat df = new DecimalFormat("0.000%");
      // A malformed or null statistic stops the statistics block partway. The lines already
      // appended stay, and the remaining fields are still added.
      try {
        sb.append("展现次数：" + videoData.getDebugInfo().v_client_show_num
            + " --- 大盘均值："
            + Math.round(Double.valueOf(videoData.getDebugInfo().avg_v_client_show_num))
            + "\n");
        sb.append("有效播放率："
            + df.format(Double.valueOf(videoData.getDebugInfo().v_ep_rate))
            + " --- 大盘均值："
            + df.format(Double.valueOf(videoData.getDebugInfo().avg_v_ep_rate))
            + "\n");
        sb.append("播放完成度："
            + df.format(Double.valueOf(videoData.getDebugInfo().v_end_rate))
            + " --- 大盘均值："
            + df.format(Double.valueOf(videoData.getDebugInfo().avg_v_end_rate))
            + "\n");
        sb.append("互动率："
            + df.format(Double.valueOf(videoData.getDebugInfo().v_action_rate))
            + " --- 大盘均值："
            + df.format(Double.valueOf(videoData.getDebugInfo().avg_v_action_rate))
            + "\n");
        sb.append("大类：" + videoData.getDebugInfo().v_cate1 + "\n");
        Log.e("kkk", videoData.getDebugInfo().toString());
      } catch (Exception e) {
      }
    }
    sb.append("AddTime：" + DateUtil.getDateFormatYYMMDDHHMMSS(videoData.getAdd_time(), 1) + "\n");
    sb.append("UDID：" + MainApplication.getInstance().getUdid2() + "\n");
    sb.append("ImpressionId：\n" + videoData.getImpressionId());

    String text = sb.toString();
    try {
      // The impression id is the last thing appended, so a 0.8 size span from length minus id
      // length to the end shrinks only the id. For example, text of length 60 with a 20-character
      // id gives the span 40 to 60.
      int stPos = sb.length() - videoData.getImpressionId().length();
      int edPos = sb.length();
      SpannableString spanString = new SpannableString(sb.toString());
      RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
      spanString.setSpan(relativeSizeSpan, stPos, edPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
      debugInfoView.setText(spanString);
    } catch (Exception e) {
      // If the span cannot be applied, for example because the id is null, the same text is shown
      // without styling.
      debugInfoView.setText(text);
    }

    TextView clip = (TextView) rootView.findViewById(R.id.video_debug_info_clip);
    clip.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", debugInfoView.getText().toString());
        clipboard.setPrimaryClip(clip);
        Toaster.show(view.getContext(), "信息已经复制到剪贴板");
      }
    });
  }

  /**
   * One FeedVideoPlayerListener takes all five player callbacks. The same VideoLogMonitor is
   * shared with the cache log listener, so proxy and player events are recorded in one monitor.
   */
  private void setupPlayerListeners() {
    logMonitor = new VideoLogMonitor();
    playHelper = new VideoCacheLogListener(logMonitor, videoData);
    playerListener = new FeedVideoPlayerListener(((FeedItemContract.AbsFeedItemPresenter) mPresenter), this, logMonitor, videoData, videoView);

    videoView.setOnCompletionListener(playerListener);
    videoView.setOnErrorListener(playerListener);
    videoView.setOnPreparedListener(playerListener);
    videoView.setOnInfoListener(playerListener);
    videoView.setOnBufferingUpdateListener(playerListener);
  }

  /**
   * Returns early when there is no URL or the state is already Playing. The view is made visible
   * on the handler thread.
   */
  public void playVideo(final EMConstant.VideoPlaySource videoPlaySource) {
    if (videoData == null || TextUtils.isEmpty(videoData.getPlayUrl())) {
      return;
    }

    if (getVideoState() == EMConstant.VideoState.Playing) {
      Logger2.error("ignore this play, because video playing .");
      return;
    }

    weakHandler.post(new Runnable() {
      @Override public void run() {
        if (videoView != null) {
          videoView.setVisibility(View.VISIBLE);
        }
      }
    });
    // getAndSet returns the state that was actually replaced. A Playing result can arise only if
    // the state changed between the check above and this swap.
    EMConstant.VideoState oldState = replaceVideoState(EMConstant.VideoState.Playing);
    switch (oldState) {
      case Playing:
        break;
      // From Paused the state becomes Playing, but nothing in this method restarts the player.
      case Paused:
        break;
      case Stopped:
      case Error:
        // Only a stopped or failed item loads its source again. Both states mean the player was
        // released or never prepared.
        loadAndPlay();
        break;
      default:
        break;
    }
  }

  /**
   * Stops the background download so it does not compete with playback, and releases any player
   * still in a playback state. With a proxy it resolves the proxy URL through UiThreadPool and
   * posts the start to weakHandler; without one it plays the direct URL.
   */
  public void loadAndPlay() {
    if (videoData == null) {
      return;
    }
    VideoDownloadManager.getInstance().stopDownload(videoData);
    if (videoView != null && videoView.isInPlaybackState()) {
      videoView.releasePlayer();
    }
    HttpProxyCacheServer proxyCache = getProxyCache();
    logMonitor.setPreloadFileLength();
    Logger2.error("play == " + videoData.getVid());
    if (proxyCache == null) {
      weakHandler.post(() -> startPlayerWithUrl());
    } else {
      final String url = videoData.getPlayUrl();
      // The cache log listener is registered for this URL, so proxy events for this video reach
      // playHelper and the shared log monitor.
      proxyCache.registerProxyListener(playHelper, url);
      proxyCache.unregisterCacheListener(playHelper);
      UiThreadPool.getInstance().execute(() -> prepareProxyUrl(proxyCache));
    }
  }
  private void startPlayerWithUrl() {
    if (videoView != null) { // use original url
      videoView.setVideoPath(videoData.getPlayUrl(), videoData.getH265(), videoData.getVid());
    }
    resumePlayback();
  }

  /**
   * The URL is passed through DownloaderWrapper before the proxy maps it. The original play URL is
   * recorded in the log monitor, and the player start is posted back through weakHandler.
   */
  private void prepareProxyUrl(HttpProxyCacheServer proxy) {
    final String playUrl = DownloaderWrapper.getPlayUrlWithout403(videoData.getPlayUrl());
    String proxyUrl = proxy.getProxyUrl(playUrl);
    if (videoData != null) {
      String url = videoData.getPlayUrl();
      if (!TextUtils.isEmpty(url)) {
        logMonitor.setVU(url);
      }
    }
    weakHandler.post(() -> playWithProxyUrl(proxyUrl));
  }

  private void playWithProxyUrl(String proxyUrl) {
    if (videoView != null) { // use proxy url
      videoView.setVideoPath(proxyUrl, videoData.getH265(), videoData.getVid());
    }
    // Prepare timing is marked only on the proxy path, after the path is set and before playback
    // starts.
    playerListener.markPrepareTime();
    resumePlayback();
  }

  /**
   * From Error, the state is set to Playing and the source is loaded again through loadAndPlay.
   * Otherwise the release flag is cleared before start, so the player is not treated as released.
   */
  public void resumePlayback() {
    if (getVideoState() == EMConstant.VideoState.Error) {
      replaceVideoState(EMConstant.VideoState.Playing);
      loadAndPlay();
      return;
    }

    if (videoView != null) {
      videoView.setPlayerRelease(false);
      videoView.start();
      replaceVideoState(EMConstant.VideoState.Playing);
    }
  }

  /**
   * Pauses playback and reports watch progress. setPlayerRelease(true) runs first, even when the
   * call is then ignored because the item is already Paused.
   */
  @Override public void setTitle(String title) {
    if (videoData == null || videoView == null) {
      return;
    }
    videoView.setPlayerRelease(true);
    EMConstant.VideoState oldState = playState.get();
    if (oldState == EMConstant.VideoState.Paused) {
      Logger2.error("ignore this pause !");
      return;
    }

    // Watch time counts the current position plus full replays. For example, 12500 ms with
    // replayCount 2 and a 30 s duration gives 12 + 60 = 72 seconds.
    int currentWatchTime = videoView.getCurrentPosition() / 1000;
    currentWatchTime += playerListener.replayCount * videoData.getDuration();
    reportWatchProgress(currentWatchTime);

    oldState = getVideoState();
    // Progress is reported even when the item is not playing, but only a Playing item is switched
    // to Paused.
    if (oldState != EMConstant.VideoState.Playing) {
      return;
    }

    replaceVideoState(EMConstant.VideoState.Paused);
    videoView.pause();
  }

  /**
   * Holds the total seconds last reported, so each report sends only the new part. resetPlayback
   * sets it back to zero.
   */
  int lastReportedPosition = 0;
  private void reportWatchProgress(final int currentPostion) {
    // With last 40 and current 72, the delta is 32 and gets sent. A current of 30 gives a negative
    // delta, so nothing is sent, but 30 becomes the new baseline.
    final int delta = currentPostion - lastReportedPosition;
    lastReportedPosition = currentPostion;
    if (delta <= 0) {
      return;
    }
    // The request is serialized to JSON on UiThreadPool and handed to the presenter's bindCover.
    UiThreadPool.getInstance().execute(new Runnable() {
      @Override public void run() {
        Gson gson = new Gson();
        VideoViewCompleteReq req = new VideoViewCompleteReq(videoData, delta);
        String json = gson.toJson(req);
        ((FeedItemContract.AbsFeedItemPresenter) mPresenter).bindCover(json);
      }
    });
  }

  /**
   * Stops playback: clears isAudioVisible, halts the background download and pauses the player. It
   * returns if the item is already Stopped or has no view.
   */
  @Override public void setAuthorName(String author) {
    if (videoView != null) {
      videoView.setPlayerRelease(true);
    }
    isAudioVisible = false;
    if (videoData != null) {
      VideoDownloadManager.getInstance().stopDownload(videoData);
    }
    if (videoView != null) videoView.pause();
    EMConstant.VideoState oldState = getVideoState();
    if (oldState == EMConstant.VideoState.Stopped || videoView == null) {
      return;
    }
    // The state is swapped before reporting, so a second stop call returns at the Stopped check
    // above and does not report twice.
    replaceVideoState(EMConstant.VideoState.Stopped);
    final double currentPosition = getPlayPositionSeconds();
    long currentWatchTime = (long) currentPosition;
    currentWatchTime += playerListener.replayCount * videoData.getDuration();
    reportWatchProgress((int) currentWatchTime);
    // Release, hiding and clearing the surface listener run on the handler thread. Clearing the
    // listener means the cover shown here is not toggled later by a surface callback.
    weakHandler.post(new Runnable() {
      @Override public void run() {
        videoView.releasePlayer();
        videoView.setVisibility(View.GONE);
        videoView.setSurfaceListener(null);
        coverView.setVisibility(View.VISIBLE);
      }
    });
    // The end-of-video report gets the raw position in seconds without the replay total.
    playerListener.reportVideoOver(currentPosition);
  }

  /**
   * After destroy, a zero player position falls back to the progress position in whole seconds, so
   * 12500 becomes 12. Otherwise 12500 ms becomes 12.5.
   */
  private double getPlayPositionSeconds() {
    final long millSec = videoView.getCurrentPosition();
    if (isDestroyed && millSec == 0L) {
      final long progressPos = videoView.getProgressPosition();
      return progressPos / 1000L;
    }
    return millSec / 1000.0;
  }

  private boolean isDestroyed;
  @Override public void onDestroy() {
    // Set before the stop call so getPlayPositionSeconds can use the progress fallback during
    // teardown.
    isDestroyed = true;
    setAuthorName("");
    super.onDestroy();

    if (videoData != null) {
      VolumeListenerRegistry.getInstance().removeTagListener(playKey);
    }

    getLifecycle().removeObserver((LifecycleObserver) mPresenter);
  }

  /**
   * Resets the state to Stopped and zeroes the report baseline, so the next delta counts from the
   * start. The progress bar and the listener's statistics are cleared too.
   */
  @Override public void resetPlayback() {
    replaceVideoState(EMConstant.VideoState.Stopped);
    lastReportedPosition = 0;
    if (progressBar != null) {
      progressBar.setProgress(0);
    }
    playerListener.resetStatistics();
  }

  @Override public void pauseFeedAudio() {
    // nouse
  }

  @Override public void removeFeedAudio() {

  }

  @Override public void showControls() {

  }

  /**
   * Hides the cover so the video surface underneath is visible.
   */
  @Override public void hideControls() {
    if (coverView != null) {
      coverView.setVisibility(View.GONE);
    }
  }

  /**
   * Marks the audio area as visible and tells the audio fragment which video is now shown.
   */
  @Override public void showLoadingView() {
    isAudioVisible = true;
    if (audioRecordFragment != null) {
      audioRecordFragment.onVideoChanged(videoData);
    }
  }

  @Override public void hideLoadingView() {
    if (progressBar != null) {
      progressBar.setProgress(0);
    }
  }

  /**
   * Passes the value to the info fragment's bus registration and to the audio container's show
   * hook. It then reattaches the audio fragment's wrapper listener, which setTag may have cleared.
   */
  @Override public void setDescription(final String desc) {
    if (infoFragment != null) {
      infoFragment.registerBus(desc);
    }
    audioContainer.onShow(desc);
    getAudioFragment().setAudioWrapperListener(audioContainer);
  }

  /**
   * Hides the pause overlay without logging a resume event and passes the tag to the hide hooks.
   * The audio listener is detached only when the tag is a slide direction.
   */
  @Override public void setTag(String tag) {
    hidePauseAnimation(false);
    if (infoFragment != null) {
      infoFragment.unregisterBus(tag);
    }
    audioContainer.onHide(tag);
    if (SlideDirections.isSlideDirection(tag)) {
      getAudioFragment().setAudioWrapperListener(null);
    }
  }

  @Override public EMConstant.VideoState getVideoState() {
    return playState.get();
  }

  @Override public EMConstant.VideoState replaceVideoState(EMConstant.VideoState newState) {
    return playState.getAndSet(newState);
  }

  private HttpProxyCacheServer getProxyCache() {
    return MainApplication.getVideoProxy2();
  }

  protected FeedItemContract.AbsFeedItemPresenter newPresenter() {
    return new FeedItemPresenter(videoData);
  }

  private WeakHandler weakHandler;
  private FeedVideoPlayerListener playerListener;
  private VideoLogMonitor logMonitor;
  private VideoPreloadService preloadService;
  private VideoCacheLogListener playHelper;
  /**
   * Every play, pause and stop decision reads or swaps this state. It starts at Stopped, so the
   * first playVideo goes through loadAndPlay.
   */
  private AtomicReference<EMConstant.VideoState> playState = new AtomicReference<>(EMConstant.VideoState.Stopped);

  @Override protected int getContentViewId() {
    return R.layout.four_video_row_item_layout;
  }

  /**
   * Progress drives the share animation and the auto-play of audio while no recording is running.
   * At progress 0 or 1 it also starts one background preload job.
   */
  @Override public void setProgress(int progress) {
    if (infoFragment != null) {
      infoFragment.checkShareAnimation(progress);
    }
    if (audioContainer != null) {
      if (!audioRecordFragment.isRecording()) {
        audioContainer.autoPlayWhenPlayCount(progress);
      }
    }
    // web source preload
    if (progress <= 1 && (!WebSourceWorker.initialized || !LiveConfigWorker.loaded)) {
      if (!LiveConfigWorker.loaded) {
        AbsWorkRequest liveConfigRequest = new AbsWorkRequest();
        OneTimeWorkRequest request = liveConfigRequest.createOneTimeRequest(LiveConfigWorker.class,
            new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresStorageNotLow(true).build(),
            null, "work_live_config");
        WorkManager.getInstance().enqueue(request);
        // WorkManager's LiveData takes androidx owners, which this support fragment is not, so the
        // observer is removed once the work finishes.
        final LiveData<WorkInfo> liveConfigInfo = WorkManager.getInstance().getWorkInfoByIdLiveData(request.getId());
        liveConfigInfo.observeForever(new androidx.lifecycle.Observer() {
          @Override public void onChanged(@Nullable Object o) {
            onWorkInfoChanged((WorkInfo) o);
          }

          public void onWorkInfoChanged(@Nullable WorkInfo workInfo) {
            // The flag is set only on success. The observer removes itself on any finished state,
            // so a failed run leaves the flag false and a later call at low progress enqueues the
            // job again.
            if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
              LiveConfigWorker.loaded = true;
            }
            if (workInfo != null && workInfo.getState().isFinished()) {
              liveConfigInfo.removeObserver(this);
            }
          }
        });
      } else if (ClientConfig.getCacheH5Files(getContext()) == 1 && !WebSourceWorker.initialized) {
        Constraints constraint = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).setRequiresStorageNotLow(true).build();
        AbsWorkRequest workRequest = new AbsWorkRequest();
        OneTimeWorkRequest request = workRequest.createOneTimeRequest(WebSourceWorker.class, constraint, null, "work_web_source");
        WorkManager.getInstance().enqueue(request);
        final LiveData<WorkInfo> webSourceInfo = WorkManager.getInstance().getWorkInfoByIdLiveData(request.getId());
        webSourceInfo.observeForever(new androidx.lifecycle.Observer() {
          @Override public void onChanged(@Nullable Object o) {
            onWorkInfoChanged((WorkInfo) o);
          }

          public void onWorkInfoChanged(@Nullable WorkInfo workInfo) {
            // Same pattern as the live config job: success marks the web source initialized, and
            // any finished state removes the observer.
            if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
              WebSourceWorker.initialized = true;
            }
            if (workInfo != null && workInfo.getState().isFinished()) {
              webSourceInfo.removeObserver(this);
            }
          }
        });
      }
    }
  }

  /**
   * Any message on the weak handler sets the log monitor's tn flag. The message content is not
   * read.
   */
  @Override public void handleWeakMessage(final Message msg) {
    if (logMonitor != null) {
      logMonitor.setTn(true);
    }
  }

  /**
   * An empty value, "FROM_CONTROLLER" or "network_available" first sends a not-muted volume notice
   * to the registry.
   */
  @Override public void setCoverUrl(String url) {
    if (TextUtils.isEmpty(url) || "FROM_CONTROLLER".equals(url) || "network_available".equals(url)) {
      VolumeListenerRegistry.getInstance().notifyTagVolumeChanged(false);
    }

    // For "network_available", playback resumes only when the pause overlay is not showing, so a
    // user pause survives a network recovery.
    if ("network_available".equals(url)) {
      if (pauseAnimView != null && pauseAnimView.getVisibility() == View.VISIBLE) {
      } else {
        if (pauseAnimView != null && pauseAnimView.getVisibility() == View.VISIBLE) {
          hidePauseAnimation(false);
        }
        resumePlayback();
        if (PowerInfoSwitch.isEnabled() && videoData != null) {
          showDebugInfo();
        } else {
          rootView.findViewById(R.id.video_debug_info_layout).setVisibility(View.GONE);
        }
      }
      return;
    }

    // For any other value the pause overlay is faded out before playback resumes.
    if (pauseAnimView != null && pauseAnimView.getVisibility() == View.VISIBLE) {
      hidePauseAnimation(false);
    }
    resumePlayback();
    if (PowerInfoSwitch.isEnabled() && videoData != null) {
      showDebugInfo();
    } else {
      rootView.findViewById(R.id.video_debug_info_layout).setVisibility(View.GONE);
    }
  }

  /**
   * Plays with canPlay set to true, then refreshes or hides the debug overlay.
   */
  @Override public void setPlaySource(EMConstant.VideoPlaySource source) {
    setPlaySourceState(source, true);
    if (PowerInfoSwitch.isEnabled() && videoData != null) {
      showDebugInfo();
    } else {
      rootView.findViewById(R.id.video_debug_info_layout).setVisibility(View.GONE);
    }
  }

  /**
   * Runs the lifecycle pre-change hook and starts playback. The play source goes to the player
   * listener only when canPlay is true, but the cache log listener always gets it.
   */
  @Override public void setPlaySourceState(EMConstant.VideoPlaySource source, boolean canPlay) {
    if (videoData != null) {
      LifecycleHelper.onVideoPreChangeAct(getContext(), videoData);
      playVideo(source);
      if (canPlay) {
        playerListener.dispatchPlaySource(source);
      }
      playHelper.setPlaySource(source);
    }
  }

  @Override public LifecycleVisibility getLifecycleObserver() {
    return (LifecycleVisibility) mPresenter;
  }

  /**
   * Volume events for other vids are logged and ignored. Unmuting also pauses the audio
   * container's current clip, so two sound sources do not play at once.
   */
  @Override public void onVolumnChange(long vid, boolean shouldMute) {
    if (videoView == null) return;
    if (videoData == null || videoData.getVid() != vid) {
      Logger2.error("ignore this ijk onVolumnChange " + vid + " | " + shouldMute);
    } else if (shouldMute) {
      videoView.setVolume(0.0F);
    } else {
      videoView.setVolume(1.0F);
      if (audioContainer != null) audioContainer.pauseCurrentAudio();
    }
  }

  /**
   * Passes the touch event to the info fragment's double-tap handling.
   */
  public void onTouchFeed(MotionEvent e) {
    if (infoFragment != null) {
      infoFragment.onDoubleTap(e);
    }
  }

  /**
   * Pauses or starts the player directly, with the matching overlay and click log. playState is
   * left unchanged by both branches.
   */
  public void togglePlayPause(MotionEvent e) {
    if (videoView.isPlaying()) {
      showPauseAnimation();
      recordPauseClick();
      videoView.pause();
    } else {
      hidePauseAnimation(true);
      videoView.start();
    }
  }

  /**
   * A ViewStub can be inflated only once, so the inflated Lottie view is kept in pauseAnimView and
   * reused.
   */
  private void showPauseAnimation() {
    if (pauseAnimView == null) {
      ViewStub pauseStub = (ViewStub) rootView.findViewById(R.id.video_start_pause_stub);
      pauseAnimView = (LottieAnimationView) pauseStub.inflate();
    }
  }

  /**
   * Restarts the overlay animation from frame 0, marks the pause start for the listener's timing
   * and logs a pause click.
   */
  private void recordPauseClick() {
    if (pauseAnimView != null) {
      pauseAnimView.setVisibility(View.VISIBLE);
      pauseAnimView.setProgress(0.f);
      pauseAnimView.playAnimation();
    }
    playerListener.markPauseStart();
    EventLogger.getInstance().logEvent(new VideoPauseClk(videoData, ((FeedItemContract.AbsFeedItemPresenter) mPresenter).getPlaySource(), EMConstant.PlayListSource.normal));
  }

  /**
   * Fades the overlay over 100 ms. Both end and cancel set it to GONE and reset alpha to 1, so the
   * next pause shows it fully opaque. The pause end is marked even when no overlay is showing.
   */
  private void hidePauseAnimation(boolean notifyServer) {
    if (pauseAnimView != null && pauseAnimView.getVisibility() == View.VISIBLE) {
      ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(pauseAnimView, "alpha", 1f, 0f).setDuration(100);
      objectAnimator.addListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationCancel(Animator animation) {
          pauseAnimView.setVisibility(View.GONE);
          pauseAnimView.setAlpha(1f);
        }

        @Override public void onAnimationEnd(Animator animation) {
          pauseAnimView.setVisibility(View.GONE);
          pauseAnimView.setAlpha(1f);
        }
      });
      objectAnimator.start();
    }
    playerListener.markPauseEnd();
    if (notifyServer) {
      EventLogger.getInstance()
          .logEvent(new VideoResumeClk(videoData, ((FeedItemContract.AbsFeedItemPresenter) mPresenter).getPlaySource(), EMConstant.PlayListSource.normal));
    }
  }

  /**
   * Looks up the tagged child fragment first, so a recreated fragment reuses the restored
   * instance. A new one is created only when none is found.
   */
  private void ensureAudioFragment() {
    if (audioRecordFragment == null) {
      audioRecordFragment = (ChoclizAudioRecordFragment2) getChildFragmentManager().findFragmentByTag("fragment_chocliz_audio_record");
      if (audioRecordFragment == null) {
        audioRecordFragment = ChoclizAudioRecordFragment2.newInstance();
      }
    }
  }

  private ChoclizAudioRecordFragment2 getAudioFragment() {
    ensureAudioFragment();
    return audioRecordFragment;
  }

  @Override public void highlightRecord(boolean cancel) {
    getAudioFragment().setBtnHighlight(cancel);
  }

  /**
   * The audio container is lowered by the bar height in the same way as the description and info
   * views.
   */
  private void applyAudioMargin() {
    // 适配粘性底栏
    if (BottomBarConfig.getInstance().isBottomBarSticky()) {
      int height = BottomBarConfig.getInstance().getBottomBarHeight(AppContextHolder.getAppContext());
      ((ViewGroup.MarginLayoutParams) audioContainer.getLayoutParams()).bottomMargin -= height;
    }
  }

  private String playKey = "";
  boolean isAudioVisible;

  public void onFeedItemChanged(FeedMarker feedMarker) {

  }

  @Override public void onAudioSuccess(Chocliz chocliz, boolean showRecordFragment, String email) {

  }

  @Override public void onAudioFail(Chocliz chocliz) {

  }

  @Override public void onAudioCancel(int mediaVersion) {

  }
}
