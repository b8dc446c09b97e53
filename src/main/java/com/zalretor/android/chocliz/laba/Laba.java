/*
 * Drives one feed item's voice-comment player widget for a single video. The widget shows an
 * avatar that spins while a voice plays, a play/pause button and a count label. Pages arrive
 * through appendData and new posts through insertChocliz, and both feed mChoclizList; chocControl
 * holds the current item and position, and playState decides what a tap does. Playback runs from
 * prepareAudio (download, then loadBullet) to the player's onPrepared callback attached in onShow,
 * then playChocliz, and onPlayComplete leads to fireNext. Player calls and listening reports run
 * as RxJava Singles on LabaExecutor, with toasts posted back to the view. initData must run before
 * onShow or any tap, since muteVideo and most paths read videoFragment and videoData.
 */
package com.zalretor.android.chocliz.laba;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.dialog.AudioShareDialog;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.feed.VideoFragment;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedAudioListener;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedMarker;
import com.lorvidor.lazymelon.ui.main.FeedHost;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.util.SlideDirections;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.chocliz.contract.ChoclizContract;
import com.zalretor.android.chocliz.ijk.FakeChoclizPlayer;
import com.zalretor.android.chocliz.ijk.IFakeCallback;
import com.zalretor.android.chocliz.log.AudioFirstPlay;
import com.zalretor.android.chocliz.log.AudioOver;
import com.zalretor.android.chocliz.log.AudioPlay;
import com.zalretor.android.chocliz.log.AudioPlayFail;
import com.zalretor.android.chocliz.presenter.ChoclizPresenter;
import com.zalretor.android.chocliz.repo.ChoclizRepo;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.repo.data.model.ChoclizBox;
import com.zalretor.android.chocliz.view.AudioPlayCallback;
import com.zalretor.android.chocliz.view.ChocControl;
import com.zalretor.android.chocliz.view.ChoclizFragment;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.logging.Logger2;
import com.zalretor.comment.bean.log.AudioVolumeLog;
import com.zalretor.comment.view.ReportPopWindow;
import com.zalretor.libs.glide.ImageLoader2;

import io.reactivex.Single;
import io.reactivex.SingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class Laba extends ConstraintLayout implements FeedAudioListener, ChoclizContract.ChoclizView {

    private AudioManager audioManager;
    /**
     * Voice count for the video: the box total plus this user's locally kept posts (see
     * appendMyselfData), raised by insertChocliz for own posts and compared with the list size to
     * decide on loading more.
     */
    private int choclizTotal;
    protected TextView voiceCount;
    private ImageView userIconIv;
    private ImageView playStatus;
    private ObjectAnimator rotateAnimation;
    private VideoFragment videoFragment;
    /**
     * True once the first box for the current video has been handled; onHide clears it on a slide,
     * so the next box runs initAudioData again.
     */
    private boolean init = false;
    private VideoData videoData;
    private List<Chocliz> mChoclizList = new ArrayList<>();
    private ChoclizContract.ChoclizPresenter presenter;
    ReportPopWindow reportWindow;
    /**
     * Saved play time of the rotation animator, so that restarting the animation continues from
     * the same angle.
     */
    private long currentPlayTime;
    /**
     * Static, so the share-dialog count is shared by every Laba in the process and is never reset
     * here.
     */
    private static int currentShareCount = 0;
    private ChocControl chocControl = new ChocControl();
    /**
     * Comment id of the last listening report sent; readyAudioOver skips an id equal to it, and
     * sendAudioPlay and initView set it to 1001 so that the next report goes out.
     */
    private long lastOverCid = -1;
    // 0 idle, 1 playing, 2 paused, 6 failed (next click moves on), 8 preparing
    private AtomicInteger playState = new AtomicInteger(0);
    /**
     * -10 marks the cap as not yet read; audioPop fills it from ClientConfig on first use.
     */
    private static int maxShareCount = -10;

    private CopyOnWriteArrayList<ChoclizPresenter> queue;
    /**
     * Time in ms of the last prepareAudio call, used for the elapsed time in the first-play log.
     */
    long loadTimeStart;

    public Laba(Context context) {
        this(context, null);
    }

    public Laba(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Laba(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false only when the global visible rect is at least as wide and as high as the
     * measured view. It returns true when getGlobalVisibleRect reports nothing visible or when
     * either side is clipped. Example: a 100x100 view showing 100x60 gives true.
     */
    public static boolean isCover(View view) {
        Rect globalRect = new Rect();
        boolean result = view.getGlobalVisibleRect(globalRect);
        if (result && globalRect.width() >= view.getMeasuredWidth() && globalRect.height() >= view.getMeasuredHeight()) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * True when an item is set as current and its position is not the last index; with 5 items,
     * position 4 gives false and position 2 gives true.
     */
    public boolean isPlayingAudio() {
        return chocControl != null && chocControl.playingChocliz != null && chocControl.playingPosition != mChoclizList.size() - 1;
    }

    /**
     * Stores the reported position only for the current item, matched by md5, and only while
     * isPlayingAudio holds.
     */
    @Override
    public void updateChoclizTime(@NonNull Chocliz chocliz, int prepared) {
        if (chocControl.playingChocliz != null && chocControl.playingChocliz.md5.equals(chocliz.md5) && isPlayingAudio()) {
            chocControl.playingCurrentPosition = prepared;
        }
    }

    /**
     * Has an empty body, so each log(...) call only builds its string.
     */
    private void log(String msg) {
    }

    private void initView() {
        userIconIv = (ImageView) findViewById(R.id.choc_user_icon);
        playStatus = (ImageView) findViewById(R.id.play_status);
        voiceCount = (TextView) findViewById(R.id.tv_voice_count);
        userIconIv.setOnClickListener(clickListener);
        // With an empty list this shows the plain voice icon, not the play icon.
        changePlayStatus(false);
        lastOverCid = 1001;
    }

    /**
     * Attaches player callbacks that all pass through doubleChocliz, so events for any item other
     * than the current one are dropped. It then asks the presenter for this video's voices.
     */
    public void onShow(String prevPageRef) {
        FakeChoclizPlayer.get().attachStatusMachine(new IFakeCallback() {

            @Override
            public void onError(Chocliz chocliz) {
                if (doubleChocliz(chocliz)) {
                    // A player failure on the current item is logged as "player" and a toast is
                    // posted to the UI thread, with its text chosen by network state.
                    setPlayState(6);
                    pauseChocliz(chocliz);
                    AudioPlayFail voiceCell = new AudioPlayFail(getSource(), videoData, chocliz, "player");
                    EventLogger.getInstance().logEvent(voiceCell);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (NetworkUtil.isNetworkAvailable()) {
                                Toaster.show(AppContextHolder.getAppContext(), "播放失败,请稍后重试~");
                            } else {
                                Toaster.show(AppContextHolder.getAppContext(), "网络异常，请连接网络~");
                            }
                        }
                    });
                }
            }

            @Override
            public void onPlayComplete(@NonNull Chocliz chocliz) {
                log("cid=" + chocliz.comment_id + " onPlayComplete");
                if (doubleChocliz(chocliz)) {
                    // Completion of the current item moves on to the item after the current
                    // position.
                    fireNext(chocliz);
                }
            }

            @Override
            public void onPrepared(Chocliz chocliz) {
                log("cid=" + chocliz.comment_id + " onPrepared");
                if (doubleChocliz(chocliz)) {
                    // Preparation has finished for the current item; playChocliz compares it with
                    // the player's current item and either plays it or prepares it again.
                    playChocliz(chocliz);
                } else {
                    log("cid=" + chocliz.comment_id + " onPrepared double!!");
                }
            }
        });

        if (presenter != null) {
            presenter.attach(videoData);
        }
    }

    public void onHide(String prevPageRef) {
        if (chocControl != null && chocControl.playingChocliz != null) {
            // Only a playing item (state 1) gets an "other" listening report; the start position
            // and index are passed as they are at this moment.
            if (playState.get() == 1) {
                readyAudioOver(chocControl.playingChocliz, "other", chocControl.playingCurrentStartPosition,
                        chocControl.playingPosition);
            }
            pauseChocliz(chocControl.playingChocliz);
        }

        // A slide to another page drops all state for this video so the next show starts over:
        // highlight, animator, control, presenter, state 0 and the list.
        if (SlideDirections.isSlideDirection(prevPageRef)) {
            if (videoFragment != null && videoFragment.isAdded()) {
                videoFragment.highlightRecord(false);
            }

            init = false;
            rotateAnimation = null;

            chocControl.reset();
            presenter.reset();
            setPlayState(0);
            resetDefaultHeader();
            // The first item's avatar is loaded before the list is cleared, because it is read
            // from the list; it replaces the blank image set by resetDefaultHeader.
            if (!CollectionUtil.isCollectionEmpty(mChoclizList)) {
                ImageLoader2.with(MainApplication.getInstance()).load(mChoclizList.get(0).user_icon)
                        .placeholder(R.drawable.v8_author_avatar_default).transition(
                        DrawableTransitionOptions.with(new ChoclizFragment.ChozlizDrawableCrossFadeFactory
                                .Builder(300).build())).into(userIconIv);
            }

            log("mChoclizList.clear()");
            mChoclizList.clear();
        }


    }

    /**
     * Binds this view to one video and fragment and looks up the child views. The new
     * ChoclizPresenter is not stored by this method; the presenter field is set only in
     * setPresenter.
     */
    public void initData(final VideoFragment fragment, final VideoData videoData) {
        this.videoData = videoData;
        log("laba id:" + hashCode() + " init data vid = " + videoData.getVid() + " in " + fragment.hashCode());
        initView();

        this.videoFragment = fragment;

        new ChoclizPresenter(this, null);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Returns 2 while the static share count is below the configured cap, a current video exists
     * in VideoFeedCache and the voice has a nonzero comment id, and it counts the call; otherwise
     * it returns 0. Example: with a cap of 3, the first three eligible calls return 2 and the
     * fourth returns 0.
     */
    public int audioPop(Chocliz chocliz) {
        if (maxShareCount == -10 && getContext() != null) {
            maxShareCount = ClientConfig.getAudioShareShowCount(getContext());
        }
        VideoData currentVideodata = VideoFeedCache.getInstance().getCurrentVideo();
        if (currentShareCount < maxShareCount
                && currentVideodata != null && chocliz != null && chocliz.comment_id != 0) {
            currentShareCount++;

            return 2;
        }

        return 0;
    }


    /**
     * Own posts are inserted only when they belong to this view's video, while others' posts are
     * inserted whatever their cid. For own posts a share dialog is offered while the feed tab
     * shows and audioPop allows it.
     */
    @Override
    public void onAudioSuccess(Chocliz chocliz, boolean isMine, String prevPageRef) {
        if (isMine) {
            if (videoData != null && videoData.getVid() == chocliz.cid) {
                insertChocliz(chocliz, isMine);
            }
        } else {
            insertChocliz(chocliz, isMine);
        }

        if (isMine) {
            if (LifecycleHelper.isFeedTabShow(getContext()) && audioPop(chocliz) == 2) {
                onAudioShare(chocliz);
            }
        }
    }

    /**
     * Shows the share dialog only when the voice belongs to this view's video and the feed tab is
     * showing.
     */
    public void onAudioShare(Chocliz chocliz) {
        if (videoData != null && videoData.getVid() == chocliz.cid && chocliz != null) {
            if (LifecycleHelper.isFeedTabShow(getContext())) {
                showAudioShareDialog(videoData, chocliz);
            }
        }
    }

    private void showAudioShareDialog(VideoData videoData, Chocliz chocliz) {
        AudioShareDialog audioShareDialog = new AudioShareDialog(getContext(), videoData, chocliz);
        // Uses the video fragment's child fragment manager, so initData must have set
        // videoFragment.
        audioShareDialog.show(videoFragment.getChildFragmentManager());
    }

    /**
     * After a failed recording, and after a cancelled one below, false is passed to muteVideo, the
     * same value pauseChocliz sends.
     */
    @Override
    public void onAudioFail(Chocliz chocliz) {
        muteVideo(false);
    }

    @Override
    public void onAudioCancel(int duration) {
        muteVideo(false);
    }

    @Override
    public void pauseFeedAudio() {
        // The current item is reported as ended by "other" before it is paused. Whatever
        // pauseChocliz sends to muteVideo, the call after it passes true last.
        if (chocControl.playingChocliz != null) {
            readyAudioOver(chocControl.playingChocliz, "other");
            pauseChocliz(chocControl.playingChocliz);
        }

        muteVideo(true);
    }

    /**
     * Returns -1 when nothing is current, which removeFeedAudio treats as out of range.
     */
    private int getCurrentPlayingItem() {
        if (chocControl.playingChocliz != null) {
            return chocControl.playingPosition;
        } else {
            return -1;
        }
    }

    @Override
    public void removeFeedAudio() {
        int currentPlayingItem = getCurrentPlayingItem();
        // Only a current index inside the list is removed; any other value is logged and the
        // delete is ignored.
        if (currentPlayingItem >= 0 && currentPlayingItem < mChoclizList.size()) {
            Chocliz chocliz = mChoclizList.remove(currentPlayingItem);

            chocControl.reset();
            if (CollectionUtil.isCollectionEmpty(mChoclizList)) {
                // The removed item was the last one, so the widget goes blank. pauseChoclizOnly
                // does not call muteVideo, so that call is made directly here.
                muteVideo(false);
                userIconIv.setImageDrawable(null);
                changePlayStatus(false);

                pauseChoclizOnly(chocliz);
            } else {
                // Steps back to the item before the removed one and sets state 6, so the next
                // click's fireNext plays position + 1. Removing index 3 leaves position 2, and the
                // next click plays the item that used to be index 4. Removing index 0 leaves the
                // new first item paused (state 2), so the next click plays it.
                chocControl.playingPosition = currentPlayingItem - 1;
                Chocliz defaultChocliz;
                if (chocControl.playingPosition < 0) {
                    chocControl.playingPosition = 0;
                    defaultChocliz = mChoclizList.get(0);
                } else {
                    defaultChocliz = mChoclizList.get(chocControl.playingPosition);
                }
                ImageLoader2.with(MainApplication.getInstance()).load(defaultChocliz.user_icon)
                        .placeholder(R.drawable.v8_author_avatar_default).transition(
                        DrawableTransitionOptions.with(new ChoclizFragment.ChozlizDrawableCrossFadeFactory
                                .Builder(300).build())).into(userIconIv);

                setPlayingControl(chocControl.playingPosition, defaultChocliz);
                pauseChocliz(defaultChocliz);
                setPlayState(currentPlayingItem == 0 ? 2 : 6);
            }

        } else {
            Logger2.error("ignore delete action !  position = " + currentPlayingItem);

        }
    }

    @Override
    public void insertChocliz(@NonNull Chocliz chocliz, boolean isMine) {
        // Any current item is paused first. The new item goes right after the current position, so
        // with position 2 it lands at index 3.
        if (chocControl.playingChocliz != null) {
            pauseChocliz(chocControl.playingChocliz);
        }
        int insert = chocControl.playingPosition + 1;
        if (isMine) {
            // Own posts raise the total and are kept in the repo's temp store for this video,
            // which appendMyselfData later merges into the first box.
            choclizTotal++;
            setAudioCount(choclizTotal);
            ChoclizRepo.get().putTemp(videoData.getVid(), chocliz);
            //如果我刚发的正好播放的就是你的声音，就只显示你的声音，不做列表上的克隆
            if (chocliz.equals(chocControl.playingChocliz)) {

                chocliz.unread_flag = 1;
                chocControl.playingChocliz = chocliz;
                mChoclizList.set(chocControl.playingPosition, chocliz);
                ImageLoader2.with(MainApplication.getInstance()).load(chocliz.user_icon)
                        .placeholder(R.drawable.v8_author_avatar_default).transition(
                        DrawableTransitionOptions.with(new ChoclizFragment.ChozlizDrawableCrossFadeFactory
                                .Builder(300).build())).into(userIconIv);
                resumeChocliz(chocliz);
            } else {
                // fireNext then moves to position + 1, which is the item just inserted, provided
                // fireNext's checks let it play.
                mChoclizList.add(insert, chocliz);
                fireNext(chocliz);
            }
        } else {
            mChoclizList.add(insert, chocliz);
            fireNext(chocliz);
        }
    }

    /**
     * Merges this user's locally kept voices for the video into an incoming box, and does nothing
     * when the temp list is empty.
     */
    private void appendMyselfData(@NonNull ChoclizBox data) {

        long videoId = videoData.getVid();
        ArrayList<Chocliz> tempList = ChoclizRepo.get().getTemp(videoId);
        if (tempList == null || tempList.isEmpty()) {
            return;
        }

        // Later pages only keep the total in step; the temp items were prepended with the first box.
        if (init) {
            data.total += tempList.size();
            return;
        }

        // On the first box the temp items go in front of the server items, and the total rises by
        // their count. Example: a total of 10 with 2 temp items gives 12. A box whose single item
        // has the same md5 as a single temp item is left as is, total included.
        if (data.comments == null) {
            data.comments = tempList;
        } else {
            if (tempList.size() == 1 && data.comments.size() == 1) {
                if (tempList.get(0).md5.equals(data.comments.get(0).md5)) {
                    return;
                }
            }
            data.comments.addAll(0, tempList);
        }

        data.total += tempList.size();


    }

    @Override
    public void appendData(@NonNull ChoclizBox data) {
        // Boxes for another video are dropped.
        if (data != null && data.cid != videoData.getVid()) {
            return;
        }

        log("appendData cid=" + data.cid + " size=" + (data.comments == null ? 0 : data.comments.size()));
        // The merge runs before the total is copied, so choclizTotal includes own temp items.
        appendMyselfData(data);
        choclizTotal = data.total;
        // Only the first box sets up the header. initAudioData runs before addAll, so its
        // empty-list check sees the list without this box and shows this box's first avatar.
        if (!init) {
            init = true;
            initAudioData(data, videoData, null);
            resetAnim();
            dealMore(data);
        }
        log("data add !");
        if (data.comments != null) {
            // Every box, the first one included, is appended in arrival order.
            mChoclizList.addAll(data.comments);
        }
    }

    /**
     * Passes the current start position and index as they are at call time.
     */
    private void readyAudioOver(Chocliz chocliz, String overType) {
        readyAudioOver(chocliz, overType, chocControl.playingCurrentStartPosition, chocControl.playingPosition);
    }

    /**
     * Reports how long an item was listened to, once per comment id; ids of 0 or below are never
     * reported. lastOverCid is set before the background work runs, so a second call for the same
     * id right away is skipped. The start position and index are passed by value, so later changes
     * to chocControl do not alter this report.
     */
    private void readyAudioOver(Chocliz chocliz, String overType, int playingCurrentStartPosition, int playingPosition) {
        if (lastOverCid != chocliz.comment_id && chocliz.comment_id > 0) {

            Single.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor()))
                    .observeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor())).subscribe(new SingleObserver<Integer>() {

                io.reactivex.disposables.Disposable disposable;

                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    disposable = d;
                }

                @Override
                public void onSuccess(Integer value) {
                    disposable.dispose();
                    // Player position is in ms; dividing by 1000 and subtracting the start saved
                    // by pauseChocliz gives the seconds since that start, clamped to 0..duration.
                    // Example: 12500 ms with a start of 4 gives 8, cut to 6 for a voice whose
                    // duration is 6.
                    int seconds = FakeChoclizPlayer.get().getCurrentPosition() / 1000 - playingCurrentStartPosition;
                    if (seconds < 0) {
                        seconds = 0;
                    } else if (seconds > chocliz.duration) {
                        seconds = chocliz.duration;
                    }

                    AudioOver voiceCell = new AudioOver(getSource(), videoData, chocliz, overType, seconds, playingPosition);
                    sendAudioOver(chocliz.comment_id, voiceCell);
                }

                @Override
                public void onError(Throwable e) {
                    disposable.dispose();
                }
            });
            lastOverCid = chocliz.comment_id;
        }
    }

    private String getSource() {
        return "feed";
    }

    public void copyFile(String path, File file) {
    }

    /**
     * Logs a play event carrying the list total, and re-arms the listening report by setting
     * lastOverCid to 1001.
     */
    private void sendAudioPlay(Chocliz chocliz, String source, String playType, int position) {
        AudioPlay voiceCell = new AudioPlay(source, videoData, chocliz,
                playType, position, choclizTotal);

        EventLogger.getInstance().logEvent(voiceCell);
        lastOverCid = 1001;

    }

    private void sendAudioOver(long audioId, AudioOver audioOver) {
        EventLogger.getInstance().logEvent(audioOver);
    }

    /**
     * More than 99 shows "99+", 1 to 99 shows the number with a suffix, and 0 or less hides the
     * label. Example: 100 gives "99+", and 5 gives the number 5 with the suffix.
     */
    protected void setAudioCount(int count) {
        if (count > 99) {
            voiceCount.setVisibility(View.VISIBLE);
            voiceCount.setText("99+");
        } else if (count > 0) {
            voiceCount.setVisibility(View.VISIBLE);
            voiceCount.setText(count + "条");
        } else {
            voiceCount.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the AudioManager once and returns the music stream volume; any exception gives 0.
     */
    public int getCurrentVolume() {
        try {
            if (audioManager == null) {
                audioManager = (AudioManager) AppManger
                        .getInstance().getApp().getSystemService(Context.AUDIO_SERVICE);
            }
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * Sets up the header for the first box: the count, avatar visibility, button taps and a
     * long-press report menu.
     */
    private void initAudioData(ChoclizBox data, VideoData videoData, AudioPlayCallback audioPlayCallback) {
        setAudioCount(data.total);

        userIconIv.setVisibility(View.VISIBLE);
        playStatus.setOnClickListener(clickListener);

        // The box's first avatar is shown only when nothing is in the list yet.
        if (CollectionUtil.isCollectionEmpty(mChoclizList) && !CollectionUtil.isCollectionEmpty(data.comments)) {
            ImageLoader2.with(MainApplication.getInstance()).load(data.comments.get(0).user_icon)
                    .placeholder(R.drawable.v8_author_avatar_default).transition(
                    DrawableTransitionOptions.with(new ChoclizFragment.ChozlizDrawableCrossFadeFactory
                            .Builder(300).build())).into(userIconIv);
            changePlayStatus(false);
        }

        // A long press opens a report window for the current item's comment id. It always returns
        // true, so no tap follows the long press.
        playStatus.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (chocControl.playingChocliz != null) {
                    dismissPop();
                    Activity activity = (Activity) getContext();
                    if (activity != null && !activity.isFinishing()) {
                        reportWindow = new ReportPopWindow(activity);
                        reportWindow.showWindow(playStatus, chocControl.playingChocliz.comment_id, 1, 15);
                    }
                }

                return true;
            }
        });

    }

    private void dismissPop() {
        if (reportWindow != null && reportWindow.isShowing()) {
            reportWindow.dismiss();
        }
    }

    /**
     * A total of 0 shows the empty header, unless videoData.getObject() returns something.
     */
    private void dealMore(@NonNull ChoclizBox data) {
        if (data.total == 0) {
            if (videoData.getObject() == null) {
                showEmpty();
            }
        }
    }

    /**
     * Auto-starts item 0 when the play count equals the configured number exactly. It does so only
     * when nothing is current (no item and a negative position) and the list has items, and it
     * logs the play as "auto_start".
     */
    public void autoPlayWhenPlayCount(int playCount) {

        if (playCount == ClientConfig.getPlayNumShowAudio(MainApplication.getInstance())) {
            if (chocControl.playingChocliz == null && chocControl.playingPosition < 0 && !mChoclizList.isEmpty()) {
                Chocliz chocliz = mChoclizList.get(0);
                setPlayingControl(0, chocliz);
                startPlayAudio(chocliz);

                sendAudioPlay(chocControl.playingChocliz, getSource(), "auto_start", chocControl.playingPosition);
            }
        }
    }

    private void setPlayingControl(int position, Chocliz chocliz) {
        chocControl.playingChocliz = chocliz;
        chocControl.playingPosition = position;
    }

    @Override
    public void deleteCurrentPlayingChocliz() {

    }

    private boolean isTempChocliz(Chocliz chocliz) {
        if (chocliz != null && "temp".equals(chocliz.extra)) {
            return true;
        }
        return false;
    }

    /**
     * True when the current item is marked "temp"; fireNext then stops instead of moving past it.
     */
    private boolean checkBarrier() {
        if (chocControl.playingChocliz != null
                && "temp".equals(chocControl.playingChocliz.extra)) {
            return true;
        }
        return false;
    }

    /**
     * True only when the server holds more than the list and exactly 6 items remain from index to
     * the end. Example: 20 items, a total of 50 and index 14 give 20 - 14 = 6, so a page is
     * requested once as playback passes that point.
     */
    private boolean canLoadMore(int index) {
        if (choclizTotal > mChoclizList.size()) {
            if (mChoclizList.size() - index == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves to the item after the current position and reports the one that ends. It runs only
     * when the given voice is "temp", the context is not a FeedHost, or the feed is both in front
     * and on its tab. It also needs the voice to be null, to have cid 0 or to match this video.
     */
    @Override
    public void fireNext(final Chocliz chocliz) {
        if (chocliz != null) {
            log("fireNext" + chocliz.comment_id);
        }

        if (isTempChocliz(chocliz) || !(getContext() instanceof FeedHost)
                || (LifecycleHelper.isFeedForeground(getContext()) && LifecycleHelper.isFeedTabShow(getContext()))) {

            if (videoData != null && (chocliz == null ||
                    (chocliz != null
                            && (chocliz.cid == 0 || chocliz.cid == videoData.getVid())))) {

                // After a "temp" item playback stops here: false goes to muteVideo and the button
                // shows play, with the position left unchanged.
                if (checkBarrier()) {
                    muteVideo(false);
                    changePlayStatus(false);
                    return;
                }

                int pos = chocControl.playingPosition + 1;
                if (canLoadMore(pos)) {
                    presenter.loadMore();
                }
                if (pos < mChoclizList.size()) {
                    // The finishing item is reported as "doneplay" before the start position is
                    // zeroed, so the report still uses the old start.
                    if (chocControl.playingChocliz != null) {
                        readyAudioOver(chocControl.playingChocliz, "doneplay");
                        chocControl.playingCurrentStartPosition = 0;
                    }

                    final Chocliz nextChocliz = mChoclizList.get(pos);

                    // The play is logged with the next index before the control moves to it.
                    sendAudioPlay(nextChocliz, getSource(), "auto_next", pos);
                    if (nextChocliz != null) {
                        setPlayingControl(pos, nextChocliz);
                        startPlayAudio(nextChocliz);
                    }
                } else {

                    // Past the end of the list, the last item is reported, the given voice is
                    // paused and the avatar is turned back to 0 degrees.
                    if (chocControl.playingChocliz != null) {
                        readyAudioOver(chocControl.playingChocliz, "doneplay");
                        chocControl.playingCurrentStartPosition = 0;
                    }
                    pauseChocliz(chocliz);
                    userIconIv.setRotation(0);
                }

            }
        }
    }

    /**
     * Pauses without calling muteVideo and without saving a start position. State 2 is set at
     * once, before the background pause, so repeated calls return early.
     */
    public void pauseChoclizOnly(@NonNull final Chocliz chocliz) {
        if (playState.get() == 2) {
            log("ignore double pause!");
            return;
        }

        dismissPop();
        changePlayStatus(false);
        setPlayState(2);

        Single.just(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor()))
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Integer>() {

                    @Override
                    public void onSuccess(Integer integer) {
                        FakeChoclizPlayer.get().pauseBullet(chocliz);
                        if (!isDisposed()) {
                            dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDisposed()) {
                            dispose();
                        }
                    }
                });
    }

    /**
     * Pauses only when the state is 1 (playing).
     */
    public void pauseCurrentAudio() {
        if (chocControl != null && chocControl.playingChocliz != null
                && playState.get() == 1) {
            pauseChoclizOnly(chocControl.playingChocliz);
        }
    }

    /**
     * Pauses and passes false to muteVideo. State 2 is set at once and the player pause runs on
     * LabaExecutor, so a second call while already paused returns early.
     */
    @Override
    public void pauseChocliz(@NonNull final Chocliz chocliz) {
        if (playState.get() == 2) {
            log("ignore double pause!");
            return;
        }

        dismissPop();


        changePlayStatus(false);
        setPlayState(2);

        Single.just(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor()))
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Integer>() {

                    @Override
                    public void onSuccess(Integer integer) {
                        FakeChoclizPlayer.get().pauseBullet(chocliz);
                        if (chocliz != null && doubleChocliz(chocliz)) {
                            // If the voice is still current, the player position in whole seconds,
                            // clamped to 0..duration, becomes the start that readyAudioOver later
                            // subtracts. Example: 7300 ms gives 7.
                            int seconds = FakeChoclizPlayer.get().getCurrentPosition() / 1000;
                            if (seconds > chocliz.duration) {
                                seconds = chocliz.duration;
                            }
                            if (seconds < 0 ) {
                                seconds = 0;
                            }
                            chocControl.playingCurrentStartPosition = seconds;

                        }
                        if (!isDisposed()) {
                            dispose();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!isDisposed()) {
                            dispose();
                        }
                    }
                });

        muteVideo(false);
    }

    /**
     * Plays the voice again: it sets unread_flag to 1, shows the pause icon with the spinning
     * avatar and lets playChocliz choose between playing and preparing. It then passes true to
     * muteVideo.
     */
    @Override
    public void resumeChocliz(@NonNull final Chocliz chocliz) {
        if (chocliz == null) {
            log("FUXK NULL !!!!!!!!");
            return;
        }
        log("resumeChocliz " + chocliz.comment_id);
        dismissPop();

        chocliz.unread_flag = 1;
        changePlayStatus(true);

        userIconIv.setVisibility(View.VISIBLE);
        ImageLoader2.with(MainApplication.getInstance()).load(chocliz.user_icon)
                .placeholder(R.drawable.v8_author_avatar_default).transition(
                DrawableTransitionOptions.with(new ChoclizFragment.ChozlizDrawableCrossFadeFactory
                        .Builder(300).build())).into(userIconIv);

        playChocliz(chocliz);

        muteVideo(true);
    }


    /**
     * Starts a voice from scratch with the same header changes as resumeChocliz, but goes straight
     * to prepareAudio. It passes true to muteVideo and calls highlightRecord(true) when the
     * fragment is added.
     */
    public void startPlayAudio(final Chocliz chocliz) {
        if (chocliz == null) {
            log("FUXK NULL !!!!!!!!");
            return;
        }
        log("startPlayAudio " + chocliz.comment_id);
        dismissPop();
        chocliz.unread_flag = 1;
        changePlayStatus(true);

        userIconIv.setVisibility(View.VISIBLE);
        ImageLoader2.with(MainApplication.getInstance()).load(chocliz.user_icon)
                .placeholder(R.drawable.v8_author_avatar_default).transition(
                DrawableTransitionOptions.with(new ChoclizFragment.ChozlizDrawableCrossFadeFactory
                        .Builder(300).build())).into(userIconIv);
        this.prepareAudio(chocliz);

        muteVideo(true);

        if (videoFragment != null && videoFragment.isAdded()) {
            videoFragment.highlightRecord(true);
        }
    }


    /**
     * Forwards the flag with this video's id to the fragment; both come from initData and are
     * needed before any call.
     */
    @Override
    public void muteVideo(boolean isMute) {
        videoFragment.onVolumnChange(videoData.getVid(), isMute);
    }


    @Override
    public void setPresenter(@NonNull ChoclizContract.ChoclizPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onComplete(@NonNull Chocliz chocliz) {

    }


    @Override
    public void showEmpty() {
        resetDefaultHeader();
    }

    @Override
    public void showRequestFail() {

    }

    @Override
    public void showNoMore() {

    }

    @Override
    public void error(@NonNull Chocliz chocliz, String err) {

    }

    @Override
    public void onItemClick(int position, @NonNull final Chocliz chocliz) {

    }

    @Override
    public void onLongClick(int position, @NonNull final Chocliz chocliz) {

    }

    /**
     * Blanks the header: the count is hidden but keeps its space, the button shows its idle icon
     * and the avatar is transparent at 0 degrees.
     */
    private void resetDefaultHeader() {
        voiceCount.setVisibility(View.INVISIBLE);
        voiceCount.setText("");
        changePlayStatus(false);
        userIconIv.setImageResource(R.drawable.transparent);
        userIconIv.setRotation(0);
    }

    /**
     * If the player already holds this voice (same comment id), it plays it on LabaExecutor.
     * Otherwise it prepares the voice first, which leads back here through onPrepared.
     */
    private void playChocliz(@NonNull final Chocliz chocliz) {
        log("playChocliz " + chocliz.comment_id);
        if (chocliz == null) {
            return;
        }

        Chocliz playingChocliz = FakeChoclizPlayer.get().getCurrentChocliz();
        if (playingChocliz != null && playingChocliz.comment_id == chocliz.comment_id) {
            Single.just(1).subscribeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor()))
                    .subscribe(new io.reactivex.observers.DisposableSingleObserver<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                            if (!isDisposed()) {
                                dispose();
                            }
                            if (chocliz != null && chocliz.cid == videoData.getVid()) {
                                // When the context is a FeedHost that is not in front or not on
                                // its tab, the voice is only paused.
                                if (getContext() instanceof FeedHost && (!LifecycleHelper.isFeedForeground(getContext())
                                        || !LifecycleHelper.isFeedTabShow(getContext()))) {
                                    pauseChoclizOnly(chocliz);
                                } else {
                                    log("playChocliz 1" + chocliz.comment_id);
                                    // Playback starts only from state 8 (just prepared) or 2
                                    // (resuming). Any other state, such as 0 after a reset, drops
                                    // the request.
                                    if (playState.get() != 8
                                            && playState.get() != 2) {
                                        return;
                                    }
                                    setPlayState(1);

                                    FakeChoclizPlayer.get().playBullet(chocliz);
                                    // The time since the last prepareAudio call is logged with the
                                    // first-play result.
                                    AudioFirstPlay voiceCell = new AudioFirstPlay("success",
                                            System.currentTimeMillis() - loadTimeStart, chocliz.comment_id, null);
                                    EventLogger.getInstance().logEvent(voiceCell);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!isDisposed()) {
                                dispose();
                            }
                            // A failure is logged with the same elapsed time, and then the voice
                            // is paused.
                            AudioFirstPlay voiceCell = new AudioFirstPlay("fail",
                                    System.currentTimeMillis() - loadTimeStart, chocliz.comment_id, e);
                            EventLogger.getInstance().logEvent(voiceCell);
                            setPlayState(6);
                            pauseChocliz(chocliz);
                        }
                    });
        } else {
            prepareAudio(chocliz);
        }

    }

    /**
     * Sets state 8 and downloads the voice on LabaExecutor; a voice without an md5 fails at once.
     * On success the local path is stored and the file is loaded into the player, whose onPrepared
     * callback continues the flow.
     */
    public void prepareAudio(final Chocliz chocliz) {
        log("prepareAudio " + chocliz.comment_id);
        loadTimeStart = System.currentTimeMillis();
        setPlayState(8);
        Single.just(1)
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor()))
                .flatMap(integer -> {
                    if (chocliz != null && !TextUtils.isEmpty(chocliz.md5)) {
                        return ChoclizRepo.get().downloadAudio(chocliz).observeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor()));
                    } else {
                        return Single.error(new IllegalArgumentException("not pending chocliz !"));
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.from(LabaExecutor.getExecutor()))
                .subscribe(new SingleObserver<String>() {

                    io.reactivex.disposables.Disposable disposable;

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(String localPath) {
                        disposable.dispose();
                        try {
                            if (chocliz != null) {
                                chocliz.localPath = localPath;
                            }

                            // A pause or other change during the download leaves a state other
                            // than 8, so the path is kept but the file is not loaded.
                            if (playState.get() != 8) {
                                return;
                            }
                            FakeChoclizPlayer.get().loadBullet(chocliz);
                        } catch (Exception e) {
                            // An exception while loading goes to the same handling as a failed
                            // download.
                            onError(e);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        disposable.dispose();
                        e.printStackTrace();
                        AudioPlayFail voiceCell = new AudioPlayFail(getSource(), videoData, chocliz, "download");
                        EventLogger.getInstance().logEvent(voiceCell);
                        post(new Runnable() {
                            @Override
                            public void run() {

                                if (!NetworkUtil.isNetworkAvailable()) {
                                    Toaster.show(AppContextHolder.getAppContext(), "网络异常，请连接网络~");
                                }
                            }
                        });


                        if (chocliz != null) {
                            chocliz.extra = "error";
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the view's message queue, after the activity may
                                    // already be finishing, so nothing is paused then; nor once
                                    // another voice has become the playing one.
                                    if (((Activity) getContext()).isFinishing() || chocliz != chocControl.playingChocliz) {
                                        return;
                                    }

                                    if (NetworkUtil.isNetworkAvailable()) {
                                        pauseChocliz(chocliz);
                                    } else {
                                        pauseChocliz(chocliz);
                                    }

                                    // setPlayState(6) comes after pauseChocliz, which sets 2, so
                                    // the state left is 6 and the next tap calls fireNext(null) to
                                    // move on.
                                    setPlayState(6);
                                }
                            });
                        }
                    }
                });
    }

    public void setPlayState(int state) {
        playState.set(state);
    }

    /**
     * Playing shows the pause icon and spins the avatar. Otherwise it stops the spin and shows the
     * play icon when the list has items, or the plain voice icon when it is empty.
     */
    private void changePlayStatus(boolean isPlaying) {
        playStatus.setVisibility(View.VISIBLE);
        if (isPlaying) {
            playStatus.setImageResource(R.drawable.icon_audio_pause);
            audioAnim(true);
        } else {
            audioAnim(false);
            if (!CollectionUtil.isCollectionEmpty(mChoclizList)) {
                playStatus.setImageResource(R.drawable.cvoice_icon_btn_play);
            } else {
                playStatus.setImageResource(R.drawable.icon_audio_voice);
            }
        }
    }

    /**
     * Zeroes the saved play time and, only while rotateAnimation is null, builds a 5 s linear
     * 0-to-360 degree rotation that repeats forever.
     */
    private void resetAnim() {
        currentPlayTime = 0;
        userIconIv.setRotation(0);
        if (rotateAnimation == null) {
            rotateAnimation = ObjectAnimator.ofFloat(userIconIv, "rotation", 0f, 360.0f);
            rotateAnimation.setDuration(5000);
            rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimation.setRepeatMode(ObjectAnimator.RESTART);
            rotateAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * Does nothing until resetAnim has built the animator. Starting seeks to the saved time right
     * after start, and stopping saves the time before cancel, so the avatar resumes from its
     * angle. Example: stopped at 2500 ms, it restarts at 180 degrees.
     */
    private void audioAnim(boolean isStart) {
        if (rotateAnimation == null) {
            return;
        }
        if (isStart) {
            if (!rotateAnimation.isRunning()) {
                rotateAnimation.start();
                rotateAnimation.setCurrentPlayTime(currentPlayTime);
            }
        } else {
            if (rotateAnimation.isRunning()) {
                currentPlayTime = rotateAnimation.getCurrentPlayTime();
                rotateAnimation.cancel();
            }
        }
    }


    /**
     * True when the target has the same md5 as the current item; player callbacks and updates use
     * it to ignore voices that are no longer current.
     */
    private boolean doubleChocliz(Chocliz target) {
        if (target != null && chocControl.playingChocliz != null &&
                target.md5.equals(chocControl.playingChocliz.md5)) {
            return true;
        }
        return false;
    }

    public void setRecordWrapperListener(FeedMarker fragment) {

    }

    @Override
    public void smoothToPosition(int moveToPosition) {
    }

    @Override
    public void reset(boolean needCancelChocliz) {
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no video, or before the first box has arrived on an empty list, a tap reloads
            // from the presenter when online; otherwise it shows a network toast.
            if (videoData == null || (!init && CollectionUtil.isCollectionEmpty(mChoclizList))) {
                if (NetworkUtil.isNetworkAvailable()) {
                    Toaster.show(AppContextHolder.getAppContext(), "正在获取语音数据，请稍候~");
                    presenter.reset();
                    presenter.attach(videoData);
                } else {
                    Toaster.show(AppContextHolder.getAppContext(), "网络异常，请连接网络~");
                }
                return;
            }

            // The list is loaded but empty, so the tap prompts the user to record and highlights
            // the record control.
            if (CollectionUtil.isCollectionEmpty(mChoclizList)) {
                userIconIv.setImageResource(R.drawable.transparent);
                changePlayStatus(false);
                if (videoFragment != null && videoFragment.isAdded()) {
                    videoFragment.highlightRecord(true);
                }
                Toaster.show(AppContextHolder.getAppContext(), "暂无语评 按住发布语音评论");
                return;
            }

            Activity activity = (Activity) getContext();
            // Logs the music volume at the moment of the tap, unless the activity is finishing.
            if (activity != null && !activity.isFinishing()) {
                int currentVolume = getCurrentVolume();
                AudioVolumeLog volumeCell = new AudioVolumeLog("current", videoData, currentVolume);
                EventLogger.getInstance().logEvent(volumeCell);
            }

            // The state decides the action: 2 resumes the current item, 0 starts item 0, 1 or 8
            // reports "clk_pause" and pauses, and 6 moves on with fireNext(null).
            if (playState.get() == 2) {

                resumeChocliz(chocControl.playingChocliz);
                sendAudioPlay(chocControl.playingChocliz, getSource(), "clk_start", chocControl.playingPosition);
            } else if (playState.get() == 0) {
                Chocliz defaultChocliz = mChoclizList.get(0);
                setPlayingControl(0, defaultChocliz);
                startPlayAudio(defaultChocliz);
                sendAudioPlay(chocControl.playingChocliz, getSource(), "clk_start", chocControl.playingPosition);
            } else if (playState.get() == 1
                    || playState.get() == 8) {
                readyAudioOver(chocControl.playingChocliz, "clk_pause");
                pauseChocliz(chocControl.playingChocliz);
            } else if (playState.get() == 6) {
                fireNext(null);
            }

        }
    };
}
