/*
 * Drives a hold-to-record voice comment button. Audio gesture callbacks are forwarded into
 * mRecordListener, which updates the button's text and enabled state and notifies iAudioCallback,
 * onAudioStatusListener and audioWrapperListener. When a recording finishes, a logged-in user who
 * needs no phone binding has it uploaded at once through the presenter. Otherwise a temporary
 * Chocliz is shown, the path and duration are kept, and login or phone binding starts; a later
 * MSG_LOGIN resumes the upload. The public onAudioSendSuccess and onAudioSendFail receive the
 * upload result, and both reset the button through onAudioUploadFinish. Delayed work goes through
 * a WeakHandler into handleWeakMessage, and hitLogin, isAudioLogin and isUploading carry state
 * between these paths.
 */
package com.zalretor.android.chocliz.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.StackTraceUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedAudioListener;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedMarker;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.chocliz.presenter.ChoclizAudioRecordPresenter;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.repo.data.model.CholizAudioModel;
import com.zalretor.android.chocliz.repo.data.model.CholizCommentAddReq;
import com.zalretor.android.chocliz.view.audio_record.AudioLogListener;
import com.zalretor.android.chocliz.view.audio_record.FeedChoclizAudioLogListener;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.audio.record.Audio;
import com.zalretor.android.lib.audio.record.AudioContract;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.IAudioCallback;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.record.a.RecordActionListener;
import com.zalretor.record.view.RecordView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 录制按钮
 */
public class ChoclizAudioRecordFragment2 extends BaseFragment<ChoclizAudioRecordPresenter> implements WeakHandler.WeakMessageListener,FeedMarker{

    private static final String TAG = "CARF2";

    private static final int ATY_POP = 1;
    /**
     * audioPop returns either AUDIO_SHARE or NOTHING.
     */
    private static final int AUDIO_SHARE = 2;
    private static final int NOTHING = 0;

    private static final int ANIMATION_DURATION = 200;
    //当前展示的Fragment tag
    public static final String FRAGMENT_TAG = "fragment_chocliz_audio_record";
    private static  final int RECORD_BUTTON_BOTTOM_MARGIN = 6;

    private static final String RECORD_TEXT_IDLE = "按住 叭一叭";

    /**
     * The MSG_* values are handler codes read in handleWeakMessage. MSG_SHORT and MSG_CANCEL log a
     * short or a cancelled recording, MSG_LOGIN resends the saved recording, and MSG_HIT_LOGIN
     * treats a login with no outcome yet as failed.
     */
    private static final int  MSG_SHORT = 257 ;

    private static final int  MSG_CANCEL = 258 ;

    private static final int MSG_LOGIN = 259;

    private static final int MSG_HIT_LOGIN = 260;
    
    /**
     * -1 means a login or bind outcome is still awaited. The first login callback or MSG_HIT_LOGIN
     * to see -1 sets it to 0, so only that one acts. startLogin and the bind-phone path set it
     * back to -1.
     */
    private int hitLogin = -1;

    private TextView textView ;
    private AudioLogListener logListener;
    private ChoclizAudioRecordFragment.OnAudioStatusListener onAudioStatusListener;
    private FeedAudioListener audioWrapperListener;


    /**
     * The handler holds this fragment as its listener, so every posted message lands in
     * handleWeakMessage.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * True while a finished recording waits on login or phone binding. onLogin needs it (or
     * AppManger.isGoBindPhonePage) to resend, and onLogFail clears it.
     */
    private boolean isAudioLogin;
    private boolean isUploading;

    /**
     * audioFilePath and audioDuration keep the recording that MSG_LOGIN resends after login.
     */
    private String audioFilePath;
    private int audioDuration;
    private String audioSource;
    /** 按钮已隐藏 **/
    private boolean hiding;
    private VideoData videoData;

    private int maxAty;
    private boolean isRecording;
    private String atyUrl;
    private AudioAtyInfo audioAtyInfo;
    private AudioAtyInfoWrapper atyWrapper;
    /**
     * The last upload's model and request; onAudioSendSuccess copies its file path and md5 into
     * the server's reply.
     */
    private CholizAudioModel tempAudioModel;
    private CholizCommentAddReq tempReq;

    private String userProvince;
    private String userCity;
    private long uid;
    /**
     * -10 marks the limit as not yet read from ClientConfig; audioPop loads it once a context
     * exists.
     */
    private int maxShareCount = -10;
    private int currentShareCount;

    /**
     * Vids already counted toward the daily activity limit, so each video is counted at most once
     * per fragment.
     */
    private Set<Long> atyVidList = new HashSet<>();//去重
    private View recordView;


    public static ChoclizAudioRecordFragment2 newInstance(){
        return new ChoclizAudioRecordFragment2();
    }
    /**
     * Changes the selected state only when it differs from the requested one.
     */
    public void setBtnHighlight(boolean btnHighlight) {
        if (textView != null) {
            if (btnHighlight && !textView.isSelected()) {
                textView.setSelected(true);
            } else if (!btnHighlight && textView.isSelected()) {
                textView.setSelected(false);
            }
        }
    }
    public void setOnAudioStatusListener(ChoclizAudioRecordFragment.OnAudioStatusListener onAudioStatusListener) {
        this.onAudioStatusListener = onAudioStatusListener;
    }
    public void setAudioWrapperListener(FeedAudioListener audioWrapperListener) {
        this.audioWrapperListener = audioWrapperListener;
    }
    private IAudioCallback iAudioCallback;

    /**
     * Target of the Audio callbacks wired in initAudio; it keeps isRecording and the button text
     * in step with the gesture.
     */
    private RecordActionListener mRecordListener = new RecordActionListener() {
        /**
         * 开始录音
         */
        @Override
        public void startRecording() {
            log("start recording");
            isRecording = true;
            if (iAudioCallback != null) {
                iAudioCallback.audioEnter();
            }
            if (audioWrapperListener != null) {
                audioWrapperListener.pauseFeedAudio();
            }
            // logListener is created in onViewCreated before initAudio, so it exists by the time
            // any recording callback arrives.
            logListener.onAudioEventDown(VideoFeedCache.getInstance().getCurrentVideo());
        }

        /**
         * 结束录音
         */
        @Override
        public void stopRecording() {
            log("stop recording");
            // Returns early when the fragment is detached, which leaves isRecording and the button
            // as they were.
            if (getContext() == null) {
                return;
            }

            isRecording = false;
            // Re-enables the button; when the recording then goes to upload,
            // onWishAudioRecordFinish disables it again.
            setRecordEnabled(true);

            if (iAudioCallback != null) {
                iAudioCallback.audioPost();
            }
            logListener.onAudioEventUp(VideoFeedCache.getInstance().getCurrentVideo(), UserInfoManager.isLogin(getContext()));
        }

        /**
         * 取消录音
         */
        @Override
        public void cancel(boolean isShort) {
            log("cancel isShort " + isShort);
            isRecording = false;
            setRecordText(RECORD_TEXT_IDLE);

            // isShort receives the flag that Audio passes to recordCancel. A user cancel reports 1
            // to the status listeners, and a too-short recording reports -1.
            if (!isShort) {
                handler.obtainMessage(MSG_CANCEL).sendToTarget();

                if (iAudioCallback != null) {
                    iAudioCallback.audioCancel();
                }
                if (onAudioStatusListener != null) {
                    onAudioStatusListener.onAudioCancel(1);
                }
                if (audioWrapperListener != null) {
                    audioWrapperListener.onAudioCancel(1);
                }
            } else {
                // Stays disabled until the posted MSG_SHORT is handled, because handleWeakMessage
                // resets the enabled state from the current item.
                setRecordEnabled(false);
                handler.obtainMessage(MSG_SHORT).sendToTarget();

                if (iAudioCallback != null) {
                    iAudioCallback.audioShort();
                }
                if (onAudioStatusListener != null) {
                    onAudioStatusListener.onAudioCancel(-1);
                }
                if (audioWrapperListener != null) {
                    audioWrapperListener.onAudioCancel(-1);
                }
            }
        }

        /**
         * 准备取消
         */
        @Override
        public void pullToCancel() {
            log("pull to cancel");
            setRecordText("松开取消");
        }

        /**
         * 恢复录音
         */
        @Override
        public void pullToRestore() {
            log("pull to restore");
            setRecordText("松开结束");
        }

        @Override
        public void onRecording(int max, double sum, int average) {
        }
    };

    /**
     * 录音Finish
     */
    private RecordView.RecordFinishListener audioFinishRecorderListener = new RecordView.RecordFinishListener() {
        @Override
        public void onFinished(float second, String path) {
            onRecordFinish(second, path);
        }
    };


    /**
     * Picks one of three paths. If logged in with no binding needed, it uploads now. If logged in
     * but binding is needed, it shows a placeholder and starts binding. If not logged in, it shows
     * a placeholder and opens the login dialog. The cast truncates, so 3.7 seconds becomes 3.
     */
    private void onRecordFinish(float second, String path) {
        log("onRecordFinish");
        int audioDuration = (int) second;

        this.audioDuration = audioDuration;
        boolean isLogin = UserInfoManager.isLogin(AppManger.getInstance().getApp());

        if (isLogin) {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                insertTempChocliz(audioDuration, path);
                this.audioFilePath = path;
                isAudioLogin = true;
                //绑定手机
                hitLogin = -1;
                LoginManager.getInstance().setCallback(wrapper).startBindPhone(getActivity());

                return;
            }
            onWishAudioRecordFinish(this.audioDuration, path, audioSource);
        } else {
            insertTempChocliz(audioDuration, path);
            this.audioFilePath = path;
            isAudioLogin = true;
            startLogin("登录后就可以聊天");
        }
    }

    /**
     * Builds a placeholder marked extra "temp" and passes false to the listeners, so the clip can
     * be shown before upload. If the file is missing it returns without a placeholder, while the
     * caller still goes on to login.
     */
    private void insertTempChocliz(int seconds, String filePath) {
        File audioFile = new File(filePath);
        if (!audioFile.exists()) {
            return;
        }

        log("insertTempChocliz seconds " + seconds);
        Chocliz temp = new Chocliz();
        temp.localPath = audioFile.getAbsolutePath();
        temp.duration = seconds;
        temp.md5 = FileUtils.readFileMd5(audioFile);
        temp.extra = "temp";

        if (onAudioStatusListener != null) {
            onAudioStatusListener.onAudioSuccess(temp, false,null);
        }
        if (audioWrapperListener != null) {
            audioWrapperListener.onAudioSuccess(temp, false ,null);
        }
    }

    /**
     * Resets the button first. With empty data no listener is told. Otherwise the JSON reply is
     * parsed into a Chocliz and filled with the request's md5, the local path, the user icon and
     * is_alived 1. Any parse or listener exception is printed and swallowed after the reset.
     */
    public void onAudioSendSuccess(String data) {
        onAudioUploadFinish();
        try {
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                Chocliz chocliz = gson.fromJson(data, Chocliz.class);
                // If no request or model is kept, empty strings are used.
                chocliz.md5 = tempReq == null ? "" : tempReq.getMd5();
                chocliz.localPath = tempAudioModel != null ? tempAudioModel.getFilePath() : "";
                chocliz.user_icon = UserInfoManager.getUserIcon(MainApplication.getInstance());
                chocliz.is_alived = 1;
                if (onAudioStatusListener != null) {
                    onAudioStatusListener.onAudioSuccess(chocliz, true,atyUrl);
                }

                if (audioWrapperListener != null) {
                    audioWrapperListener.onAudioSuccess(chocliz, true,atyUrl);
                }
                logListener.onAudioSuccess(VideoFeedCache.getInstance().getCurrentVideo(), chocliz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the button, shows a toast, logs the stack trace and passes null to both status
     * listeners.
     */
    public void onAudioSendFail(Throwable throwable, CholizCommentAddReq request) {
        onAudioUploadFinish();

        Toaster.show(getActivity(), "请求失败，请稍后重试");
        logListener.onAudioFail(VideoFeedCache.getInstance().getCurrentVideo(), StackTraceUtil.getStackTraceString(throwable));
        if (onAudioStatusListener != null) {
            onAudioStatusListener.onAudioFail(null);
        }
        if (audioWrapperListener != null) {
            audioWrapperListener.onAudioFail(null);
        }
    }

    public void onAudioUploadFinish() {
        setRecordEnabled(true);
        setRecordText(RECORD_TEXT_IDLE);
        isUploading = false;
    }

    /**
     * Formats the date to the day only; processAtyInfo compares these strings to reset the
     * activity count when the day changes.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * 处理录音完成
     */
    private void onWishAudioRecordFinish(int seconds, String audioFilePath, String source) {
        // isUploading is set before the path check, and the catch clears it again when sending
        // fails.
        isUploading = true;
        if (!TextUtils.isEmpty(audioFilePath)) {
            try {
                // sendAudioChat throws when there is no current video, or when the stored user id
                // is not numeric. The catch then resets the button, so it is disabled only after a
                // send has started.
                tempAudioModel = new CholizAudioModel(seconds, audioFilePath);
                sendAudioChat(tempAudioModel);
                setRecordEnabled(false);
                setRecordText("上传中");
            } catch (Exception e) {
                e.printStackTrace();
                onAudioUploadFinish();
            }
        }
    }

    /**
     * Builds the request from the current vid, the file md5, the seconds, the constant 4 and the
     * cached province and city, then hands it to the presenter with the file path. uid is read
     * once, on the first call where it is still 0.
     */
    private void sendAudioChat(CholizAudioModel choliz) {

        String url = BaseUrl.getCdnUrl() + "api/comment/audio/add/";
        if (this.uid == 0) {
            uid = Long.parseLong(UserInfoManager.getUserId(getContext()));
        }
        String md5 = FileUtils.readFileMd5(new File(choliz.getFilePath()));
        int audioTime = choliz.getSeconds();

        VideoData currentVideo = VideoFeedCache.getInstance().getCurrentVideo();
        if (currentVideo == null) {
            throw new IllegalStateException("no current video");
        }
        tempReq = new CholizCommentAddReq(currentVideo.getVid(), md5, audioTime, 4, getUserProvince(),getUserCity());
        mPresenter.sendAudioChat(tempReq, url, MainApplication.getInstance().getHttpClient(), choliz.getFilePath());
    }
    /**
     * Caches the province once it is non-empty; an empty value is read again on each call.
     * getUserCity does the same for the city.
     */
    private String getUserProvince() {
        if(TextUtils.isEmpty(userProvince))
            userProvince = UserInfoManager.getProvince(getContext());
        return userProvince;
    }

    private String getUserCity() {
        if(TextUtils.isEmpty(userCity))
            userCity = UserInfoManager.getCity(getContext());
        return userCity;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_chocliz_audio_record2;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = view.findViewById(android.support.v4.R.id.text);
        recordView = view.findViewById(R.id.audio_record);
        logListener = new FeedChoclizAudioLogListener();
        initAty();
        initAudio();
        adjustPadding();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume shows the button once; after that, visibility follows onHiddenChanged
        // and onVideoChanged.
        if (firstShow) {
            firstShow = false;
            show();
        }

        // Runs only when no recording waits on login. After 1.5 s, a still-unset hitLogin becomes
        // 0, so stray login callbacks are ignored until startLogin or the bind path set it back to
        // -1.
        if (hitLogin == -1 && !isAudioLogin) {
            handler.sendEmptyMessageDelayed(MSG_HIT_LOGIN, 1500);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    public boolean isHiding() {
        return hiding;
    }
    @Override
    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        if(!hidden) {
            show();
        }
    }

    /**
     * Needs textView, so it must run after onViewCreated.
     */
    public void show() {
        hiding = false;
        textView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        hiding = true;
        textView.setVisibility(View.GONE);
    }
    @Override
    protected ChoclizAudioRecordPresenter createPresenter() {
        return new ChoclizAudioRecordPresenter();
    }

    /**
     * Loads the activity URL, the daily limit and the stored count on UiThreadPool, then resets
     * the count if the stored day differs. canShowAty returns false until these fields are set.
     */
    private void initAty() {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                atyWrapper = new AudioAtyInfoWrapper(getActivity());
                atyUrl = ClientConfig.getAudioActivityUrl(getContext());
                maxAty = ClientConfig.getDrawActivityDayCount(getContext());
                audioAtyInfo = atyWrapper.getAudioAtyInfo();
                processAtyInfo();
            }
        });
    }

    /**
     * Binds the press gesture to textView and the indicator view. recordShortCancel does nothing,
     * and recordError only restores the idle button.
     */
    private void initAudio(){
        Audio.init().withGesture(textView).withIndicator(getView().findViewById(R.id.audio_record_indicator)).setRecordListener(new AudioContract.Record() {
            @Override
            public void recordFinish(int duration, String filePath) {
                log("recordFinish duration "  + duration + " filePath " + filePath);
                // stopRecording runs first, re-enabling the button and logging the up event,
                // before onFinished may start an upload.
                mRecordListener.stopRecording();
                audioFinishRecorderListener.onFinished(duration,filePath);
            }

            @Override
            public void recordError(int audioCode) {
                setRecordEnabled(true);
                setRecordText(RECORD_TEXT_IDLE);
            }

            @Override
            public void recordShortCancel() {
            }

            @Override
            public void recordStart() {
                mRecordListener.startRecording();
            }

            @Override
            public void recordCancel(boolean threadSafe) {
                mRecordListener.cancel(threadSafe);
            }

            @Override
            public void maybeCancel() {
                mRecordListener.pullToCancel();
            }

            @Override
            public void maybeRecover() {
                mRecordListener.pullToRestore();
            }
        });
    }
    private void setRecordText(String recordText) {
        if (textView != null) {
            textView.setText(recordText);
        }
    }

    private void setRecordEnabled(boolean enabled) {
        if (textView != null) {
            textView.setEnabled(enabled);
        }
    }

    /**
     * Returns AUDIO_SHARE for at most maxShareCount qualifying audios over this fragment's life.
     * An audio qualifies when it has a nonzero comment_id and a current video exists. With a limit
     * of 2, the third qualifying call returns NOTHING. With no context, it returns NOTHING and
     * tries the load again on the next call.
     */
    public int audioPop(Chocliz audio) {
        if (maxShareCount == -10) {
            if (getContext() == null) {
                return NOTHING;
            }
            maxShareCount = ClientConfig.getAudioShareShowCount(getContext());
        }

        VideoData videoData = VideoFeedCache.getInstance().getCurrentVideo();

        if (currentShareCount < maxShareCount && videoData != null && audio != null && audio.comment_id != 0) {
            ++currentShareCount;
            return AUDIO_SHARE;
        }
        return NOTHING;

    }
    /**
     * Returns false while the config or the current video is missing. Otherwise it resets the
     * count on a new day and returns true for a video not yet seen while the count is below
     * maxAty. The count, the vid record and the save happen later on UiThreadPool, after true is
     * returned.
     */
    private boolean canShowAty(){
        VideoData videoData = VideoFeedCache.getInstance().getCurrentVideo();
        if (maxAty == 0 || TextUtils.isEmpty(atyUrl) || audioAtyInfo == null || atyWrapper == null || videoData == null) {
            return false;
        }
        processAtyInfo();
        if(audioAtyInfo.atyCount < this.maxAty && !atyVidList.contains(videoData.getVid())){
            UiThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    atyVidList.add(videoData.getVid());
                    audioAtyInfo.atyCount++;
                    atyWrapper.saveAudioAtyTime(audioAtyInfo);
                }
            });
            return true;
        }else {
            return false;
        }

    }
    /**
     * Needs audioAtyInfo to be non-null. A new day only zeroes the count in memory; it is saved on
     * the next increment in canShowAty.
     */
    private void processAtyInfo() {
        String currentTime = getCurrentTime();
        if (!currentTime.equals(this.audioAtyInfo.currentTime)) {
            this.audioAtyInfo.atyCount = 0;
            this.audioAtyInfo.currentTime = currentTime;
        }
    }

    private String getCurrentTime() {
        return this.df.format(new Date());
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isUploading() {
        return isUploading;
    }
    /**
     * Keeps the item for handleWeakMessage, and shows and enables the button only for video items.
     */
    public void onVideoChanged(VideoData video) {
        this.videoData = video;
        boolean hasVideo = VideoData.isVideo(video);
        setRecordEnabled(hasVideo);
        switchRecordAndAdView(hasVideo);
    }
    private void switchRecordAndAdView(boolean isVideo) {
        if (textView != null) {
            textView.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void handleWeakMessage(Message msg) {
        if (textView == null) {
            return;
        }
        // Each message re-applies the enabled state from the current item, which ends the
        // short-cancel lockout.
        setRecordEnabled(VideoData.isVideo(videoData));

        switch (msg.what) {
            case MSG_SHORT:
                logListener.onAudioShort(VideoFeedCache.getInstance().getCurrentVideo());
                break;
            case MSG_CANCEL:
                logListener.onAudioCancel(VideoFeedCache.getInstance().getCurrentVideo());
                break;
            case MSG_LOGIN:
                onWishAudioRecordFinish(audioDuration, audioFilePath, audioSource);
                break;
            case MSG_HIT_LOGIN:
                if (hitLogin == -1) {
                    hitLogin = 0;
                    onLogFail();
                }
                break;
        }
    }

    private void startLogin(String message) {
        hitLogin = -1;
        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.audio.toString())
                .loginWithDialog(getActivity(), wrapper)
                .setSource(message)
                .show();
    }

    /**
     * onLoginSuccess also acts when AppManger.isGoBindPhonePage is set, even after hitLogin has
     * become 0.
     */
    LoginKey wrapper = new LoginKey() {
        @Override
        public void onLoginCancel() {
            if (hitLogin < 0) {
                hitLogin = 0;
                onLogFail();
            }
        }

        @Override
        public void onLoginSuccess() {
            if (hitLogin < 0 || AppManger.isGoBindPhonePage) {
                hitLogin = 0;
                // If binding is still required, the button is reset while isAudioLogin stays true,
                // so the recording remains pending.
                if (LoginManager.getInstance().isBindPhoneRequired()) {
                    Toaster.show(getResources().getString(R.string.login_not_bind));
                    setRecordEnabled(true);
                    setRecordText(RECORD_TEXT_IDLE);
                } else {
                    onLogin();
                }
            }
        }

        @Override
        public void onLoginFail(EMConstant.LoginFailEnum lfe) {
            if (hitLogin < 0) {
                hitLogin = 0;
                onLogFail();
            }
        }

        @Override
        public void onLoginBindSkip() {
            onBindSkip();
        }
        private void onBindSkip() {
            Toaster.show(getResources().getString(R.string.logined_not_bind));
        }
    };

    /**
     * Sets the shared AppManger.isGoBindPhonePage flag and resends the saved recording through
     * MSG_LOGIN after 1 s.
     */
    private void onLogin() {
        if (!isAudioLogin && !AppManger.isGoBindPhonePage) {
            return;
        }

        AppManger.isGoBindPhonePage = true;
        handler.sendEmptyMessageDelayed(MSG_LOGIN, 1000);
    }
    /**
     * Acts only when a recording is pending: it removes the placeholder from the feed and restores
     * the idle button.
     */
    private void onLogFail() {
        if (isAudioLogin) {
            if (audioWrapperListener != null) {
                audioWrapperListener.removeFeedAudio();
            }
            setRecordEnabled(true);
            setRecordText(RECORD_TEXT_IDLE);
            isAudioLogin = false;
        }
    }

    private boolean firstShow = true;

    /**
     * When the bottom bar is sticky, it lowers recordView's bottom margin by the bar height; this
     * runs in onViewCreated, before the first layout.
     */
    private void adjustPadding() {
        if (BottomBarConfig.getInstance().isBottomBarSticky()) {
            int bottomBarHeight = BottomBarConfig.getInstance().getBottomBarHeight(AppContextHolder.getAppContext());
            ((ViewGroup.MarginLayoutParams)recordView.getLayoutParams()).bottomMargin -= bottomBarHeight;
        }
    }

    private void log(String log) {
    }
}
