/*
 * Drives a hold-to-record voice control and uploads the finished clip. Gesture events from the
 * record widget change the waveform and status views, and cancel paths post reset messages through
 * a weak handler. When a clip finishes and the user is not logged in or must still bind a phone,
 * its path and rounded length are stashed in the pending fields while a login or binding flow
 * runs; loginCallback then either uploads it after a one-second delay or drops it and re-enables
 * the control. Uploads go through the presenter, whose success or failure callback restores the
 * control and reports to the status listener and the event logger. onCreateView must run before
 * the view-touching setters have any effect.
 */
package com.lorvidor.lazymelon.fragment;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.FileUtils;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.fragment.audio.AudioLogger;
import com.lorvidor.lazymelon.fragment.audio.AudioUploadContract;
import com.lorvidor.lazymelon.fragment.audio.AudioUploader;
import com.lorvidor.lazymelon.param.CommonAudioModel;
import com.lorvidor.lazymelon.param.CommonAudioReq;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.comment.IAudioCallback;
import com.zalretor.comment.view.RecordViewCommon;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.record.a.RecordActionListener;
import com.zalretor.record.view.MainFeedRecordStatusView;
import com.zalretor.record.view.RecordView;

import java.io.File;

import org.json.JSONObject;

/**
 * Serves two roles: it receives the delayed reset messages posted to messageHandler, and it is the
 * upload view that the presenter calls back with results.
 */
public class CommonAudioRecordFragment extends Fragment implements WeakHandler.WeakMessageListener, AudioUploadContract.UploadView {

    public RecordViewCommon recordView;
    /**
     * Built in onCreateView, so a presenter passed to setPresenter before the view exists is
     * replaced there.
     */
    AudioUploadContract.UploadPresenter presenter;
    /**
     * Zero means not yet loaded; uploadAudio fills it once, and a non-numeric id makes parseLong
     * throw, which submitRecording catches before restoring the control.
     */
    long userId;
    /**
     * Kept from the last upload so onUploadSuccess can add its md5 and duration to the server
     * reply.
     */
    CommonAudioReq request;
    /**
     * Used only to delay the upload after login; onDestroyView nulls it, and uploadPending checks
     * for null before posting.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    String sessionId = MainApplication.getInstance().getUdid2();
    private Application application = AppManger.getInstance().getApp();
    private View rootView;
    private MainFeedRecordStatusView statusView;
    private RelativeLayout waveLayout;
    /**
     * Delivers codes 257 (too-short reset) and 258 (cancel reset) to handleWeakMessage.
     */
    private Handler messageHandler = new WeakHandler(this);
    private String hintText;
    private boolean recording = false;
    /**
     * True while a finished clip waits on login or phone binding; restoreAfterLogin or
     * uploadPending clears it, so each waiting clip is either uploaded or dropped once.
     */
    private boolean pendingLogin = false;
    private String topic;
    /**
     * Holds the waiting clip's file path, not text.
     */
    private String pendingText;
    private int pendingSeconds;

    private AudioLogger tracker = new AudioLogger();

    @Override
    public void setPresenter(AudioUploadContract.UploadPresenter presenter) {
        attachPresenter(presenter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new presenter is created each time the view is created.
        presenter = new AudioUploader(getActivity(), this);

        rootView = inflater.inflate(R.layout.fragment_common_audio, container, false);
        recordView = rootView.findViewById(R.id.recordview_h5_feed);
        recordView.setAudioInputLayoutBg(R.drawable.view_record_chat_bg);
        waveLayout = rootView.findViewById(R.id.v_record_h5_waveview);
        statusView = rootView.findViewById(R.id.sv_h5_view);
        // Listeners are bound before the control is enabled, so its first events already reach
        // this fragment.
        bindRecordListeners();
        recordView.enable(1, "", "");
        if (!TextUtils.isEmpty(hintText)) {
            recordView.setShowText(hintText, false, false);
        }

        // Read later by computeTextHeight; it stays null until this view is built.
        textLayout = rootView.findViewById(R.id.record_text_layout);

        return rootView;
    }

    private void showHintText() {
        if (!TextUtils.isEmpty(hintText) && recordView != null) {
            recordView.setShowText(hintText, false, false);
        }
    }

    /**
     * Runs after an upload succeeds or fails, or when submitRecording throws, to make the control
     * usable again after stopRecording disabled it.
     */
    public void restoreRecordView() {
        if (recordView != null) {
            recordView.enable();
        }
        showHintText();
    }

    public void bindRecordListeners() {
        if (recordView != null) {
            recordView.setParams(application, String.valueOf("6012220145628899"));
            recordView.setAudioFinishRecorderListener(finishListener);
            recordView.setListener(recordingCallback);
        }
    }

    /**
     * 开始登录
     */
    private void startLogin(String source) {
        // The login outcome comes back through loginCallback, which decides whether the pending
        // clip is uploaded.
        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.audio_component.toString())
                .loginWithDialog(getActivity(), loginCallback)
                .setSource(source)
                .show();
    }

    /**
     * Does nothing unless a clip is waiting. Clearing the flag means uploadPending can no longer
     * send that clip, so it is dropped.
     */
    private void restoreAfterLogin() {
        if (pendingLogin) {
            if (recordView != null) {
                recordView.enable();
            }
            showHintText();
            pendingLogin = false;
        }
    }

    private RecordActionListener recordingCallback = new RecordActionListener() {
        public void startRecording() {
            recording = true;
            showRecordingUi();
            if (audioCallback != null) {
                audioCallback.audioEnter();
            }

            tracker.logEnter();

            if (statusListener != null) {
                statusListener.onAudioStart();
            }
        }

        // Disables the control; it stays disabled until the upload result or an error path calls
        // restoreRecordView.
        public void stopRecording() {
            hideWaveform();
            if (recordView != null) {
                recordView.disable(false);
            }
            if (audioCallback != null) {
                audioCallback.audioPost();
            }

            // Records whether the user was logged in at the moment of posting.
            tracker.logPost(UserInfoManager.isLogin(getContext()));
        }

        public void onRecording(int volume, double duration, int remainSeconds) {
            if (statusView != null) {
                statusView.updateStatus(volume, duration, remainSeconds);
            }
        }

        // Both cancel paths run only while statusView exists, so nothing is reset or reported once
        // the view is gone.
        public void cancel(boolean tooShort) {
            recording = false;
            if (recordView != null) {
                recordView.changeCancelBtn(false, "松开结束");
            }
            if (statusView != null) {
                if (!tooShort) {
                    // Sent without delay; handleWeakMessage resets the status view, hides the
                    // waveform and logs the cancel.
                    messageHandler.sendMessage(messageHandler.obtainMessage(258));
                    if (audioCallback != null) {
                        audioCallback.audioCancel();
                    }

                    if (statusListener != null) {
                        statusListener.onAudioAborted(1);
                    }
                } else {
                    if (statusView != null) {
                        statusView.showTooShort();
                    }
                    if (recordView != null) {
                        // Keeps the control disabled for the one-second too-short notice; message
                        // 257 turns it back on.
                        recordView.setEnabled(false);
                    }
                    // 1000ms后清除状态
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(257), 1000);

                    if (audioCallback != null) {
                        audioCallback.audioShort();
                    }

                    if (statusListener != null) {
                        // Listeners can tell the cases apart by reason: -1 means too short, and 1
                        // means the user cancelled.
                        statusListener.onAudioAborted(-1);
                    }
                }
            }
        }

        public void pullToCancel() {
            if (statusView != null) {
                statusView.showReleaseToCancel();
            }
            if (recordView != null) {
                recordView.setShowText("松开手指 取消发送", false, true);
            }
        }

        public void pullToRestore() {
            if (statusView != null) {
                statusView.showIdle();
            }
            if (recordView != null) {
                recordView.setShowText("松开结束", false, false);
            }
        }
    };

    /**
     * Reads the pending fields only when it runs, so it uploads whatever clip is stashed at that
     * moment.
     */
    Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            submitRecording(pendingSeconds, pendingText, topic);
        }
    };


    private void showRecordingUi() {
        if (waveLayout != null) {
            waveLayout.setVisibility(View.VISIBLE);
        }
        if (statusView != null) {
            statusView.showSlideToCancel();
        }
    }

    private void hideWaveform() {
        if (waveLayout != null) {
            waveLayout.setVisibility(View.GONE);
        }
    }


    private RecordView.RecordFinishListener finishListener = new RecordView.RecordFinishListener() {
        @Override
        public void onFinished(float time, String path) {
            // Rounds to the nearest whole second: 2.4 gives 2, and 2.5 gives 3.
            pendingSeconds = (int) (time + 0.5F);
            if (UserInfoManager.isLogin((AppManger.getInstance().getApp()))) {
                // 判断用户是否绑定过手机号.
                if(LoginManager.getInstance().isBindPhoneRequired()){
                    // The path and length are stashed so the binding result can lead to an upload
                    // through uploadPending.
                    pendingText = path;
                    pendingLogin = true;
                    LoginManager.getInstance().setCallback(loginCallback)
                            .startBindPhone(getActivity());
                } else {
                    submitRecording(pendingSeconds, path, topic);
                }
            } else {
                pendingText = path;
                pendingLogin = true;
                startLogin("登录后就可以聊天");
            }
        }
    };


    /**
     * Waits one second before uploading, and clears the flag right away so a second login success
     * cannot queue the clip twice.
     */
    private void uploadPending() {
        if (pendingLogin && handler != null) {
            if (statusListener != null) {
                statusListener.onUploadStart();
            }
            handler.postDelayed(uploadRunnable, 1000);
            pendingLogin = false;
        }
    }

    /**
     * An empty path uploads nothing. Any exception while building the model or the request
     * re-enables the control instead of leaving it disabled.
     */
    private void submitRecording(int seconds, String path, String topic) {
        if (!TextUtils.isEmpty(path)) {
            try {
                CommonAudioModel model = new CommonAudioModel(seconds, path);
                uploadAudio(model);
            } catch (Exception e) {
                e.printStackTrace();
                restoreRecordView();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (recordView != null) {
            recordView.release();
        }
        // Removes the queued upload before the handler is dropped, so a pending upload cannot run
        // against a destroyed view.
        handler.removeCallbacks(uploadRunnable);
        handler = null;
        statusView = null;
        recordView = null;
        waveLayout = null;
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void handleWeakMessage(Message msg) {
        if (recordView == null) {
            return;
        }

        recordView.enable();
        switch (msg.what) {
            case 257:
                if (statusView != null) {
                    statusView.reset();
                    // The control becomes tappable again only when the status view still exists.
                    recordView.setEnabled(true);
                    hideWaveform();
                }

                tracker.logShort();

                break;
            case 258:
                if (statusView != null) {
                    statusView.reset();
                    hideWaveform();
                }

                tracker.logCancel();

                break;

        }
    }


    private void uploadAudio(CommonAudioModel model) {
        // The upload URL is built from the CDN base URL.
        String baseUrl = BaseUrl.getCdnUrl() + "api/events/upload_voice/";
        if (userId == 0) {
            userId = Long.parseLong(UserInfoManager.getUserId(getContext()));
        }
        // An MD5 of the file contents is sent along with the rounded duration.
        String md5 = FileUtils.readFileMd5(new File(model.getFilePath()));
        int duration = model.getSeconds();
        request = new CommonAudioReq(duration, md5);
        // The result comes back asynchronously through onUploadSuccess or onUploadFailure.
        presenter.uploadAudio(request, baseUrl, MainApplication.getInstance().getUdid2(), model.getFilePath());
    }


    @Override
    public void onUploadSuccess(String jsonObject) {
        restoreRecordView();
        try {
            JSONObject object = new JSONObject(jsonObject);
            object.put("md5", request.getMd5());
            object.put("duration", request.getDuration());

            if (statusListener != null) {
                statusListener.onUploadResult(object);
            }
            tracker.logSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUploadFailure(Throwable e, CommonAudioReq request) {
        restoreRecordView();
        Toaster.show(getActivity(), "请求失败，请稍后重试");
        tracker.logFail();
        if (statusListener != null) {
            statusListener.onAudioReset();
        }
    }


    public void attachPresenter(AudioUploadContract.UploadPresenter presenter) {
        this.presenter = presenter;
    }


    private AudioStatusListener statusListener;

    public void setOnAudioStatusListener(AudioStatusListener listener) {
        this.statusListener = listener;
    }

    /**
     * Callbacks for host screens. onAudioAborted receives 1 for a user cancel and -1 for a
     * too-short clip.
     */
    public interface AudioStatusListener {
        void onAudioReset();
        void onAudioAborted(int reason);
        void onUploadResult(JSONObject jsonObject);
        void onAudioStart();
        void onUploadStart();
    }

    // 登录回调.
    LoginKey loginCallback = new LoginKey() {
        @Override
        public void onLoginCancel() {
            restoreAfterLogin();
        }

        @Override
        public void onLoginSuccess() {
            // When phone binding is still required, the pending recording is not uploaded here and
            // the control is ready again.
            if(LoginManager.getInstance().isBindPhoneRequired()){
                Toaster.show(getResources().getString(R.string.login_not_bind));
                restoreAfterLogin();
            } else {
                uploadPending();
            }
        }

        @Override
        public void onLoginFail(EMConstant.LoginFailEnum lfe) {
            restoreAfterLogin();
        }

        @Override
        public void onLoginBindSkip() {
            showLoggedNotBind();
            restoreAfterLogin();
        }

        private void showLoggedNotBind() {
            Toaster.show(getResources().getString(R.string.logined_not_bind));
        }
    };


    public void setDefaultText(String text) {
        if (recordView != null) {
            recordView.setDefaultText(text);
        }
    }


    private IAudioCallback audioCallback;

    /**
     * Only the value "red" changes the look; any other value, or calling this before the view
     * exists, leaves the defaults.
     */
    public void applyTheme(String theme) {
        if (recordView != null && "red".equals(theme)) {
            recordView.setDrawableId(R.drawable.cvoice_icon_control_mic_white);
            recordView.setAudioInputLayoutBg(R.drawable.audio_bg_red_theme);
            recordView.setUploadLoading(R.drawable.anim_rotate_white);
            recordView.setTextColor(R.color.white);
        }
    }

    RelativeLayout textLayout;

    /**
     * Zero means not computed, so a layout that measured zero height is measured again on every
     * call. Call this only after onCreateView and layout have run.
     */
    public int getCachedHeight() {
        if (cachedHeight == 0) {
            computeTextHeight();
        }
        return cachedHeight;
    }

    int cachedHeight = 0;
    private void computeTextHeight() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textLayout.getLayoutParams();
        // Converts the text area's height plus twice its bottom margin to dp; for example, 100 px
        // of height with a 10 px margin converts 120 px.
        cachedHeight = DensityUtil.px2dip(getContext(), textLayout.getHeight() + params.bottomMargin * 2);
    }

    /**
     * Only passes the value to the event logger.
     */
    public void sendText(String activityName) {
        tracker.setActivityName(activityName);
    }

    /**
     * Only logs a show event.
     */
    public void resetState() {
        if (tracker != null) {
            tracker.logShow();
        }
    }
}
