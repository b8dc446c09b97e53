/*
 * Hosts a chat input bar that switches between a text field with a send button and a press-to-talk
 * recorder, and passes text, finished recordings, keyboard height and input-mode changes to the
 * host activity's ChatListener. Recorder gestures arrive through mRecordListener, which drives the
 * full-screen wave overlay and status view; a finished clip comes back through
 * mAudioFinishRecorderListener into onFinish. When the user must log in or bind a phone first, the
 * clip path is parked in resendFilePath with isAudioLogin set, and the login callbacks in wrapper
 * later resend it through recordFinishTask on the main-thread handler. onCreateView builds the
 * views, listeners and EventBus registration that onDestroyView tears down and nulls.
 */
package com.lorvidor.lazymelon.chat.fragment;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvidor.lazymelon.chat.listener.ChatListener;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.comment.IAudioCallback;
import com.zalretor.comment.eventbus.WishAudioUploadFinishEvent;
import com.zalretor.comment.view.RecordViewCommon;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.record.a.RecordActionListener;
import com.zalretor.record.view.MainFeedRecordStatusView;
import com.zalretor.record.view.RecordView;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatFragment extends Fragment implements WeakHandler.WeakMessageListener {

    /**
     * Message codes that cancel sends through mHandler and handleWeakMessage switches on to end a
     * cancelled or too-short recording.
     */
    private static final int MSG_SHORT = 0x101;
    private static final int MSG_CANCEL = 0x102;

    protected String mSource;

    public void setSource(String source) {
        mSource = source;
    }

    protected RecordViewCommon mRecordView;
    protected RelativeLayout mWaveRoot;

    protected MainFeedRecordStatusView mMainFeedRecordStatusView;


    protected EditText editText;
    protected ImageButton chatImageButton;
    protected LinearLayout textLayout;
    protected LinearLayout bottomChatLayout;
    protected ImageView switchView;
    private InputMethodManager mInputMethodManager;

    /**
     * Application passed to the recorder in setRecordListener and used to measure screen height
     * for the wave overlay.
     */
    private Application mApp = AppManger.getInstance().getApp();

    protected Handler mHandler = new WeakHandler(this);

    /**
     * Set true when a recording starts; the recorder callbacks never set it back, so only
     * setRecording clears it.
     */
    private boolean isRecording = false;


    /**
     * Recorder gesture callbacks: start shows the overlay, sliding away or back toggles between
     * release-to-cancel and idle text, and stop or cancel ends the session.
     */
    private RecordActionListener mRecordListener = new RecordActionListener() {
        @Override
        public void startRecording() {
            if (verifyChatListener()) {
                chatListener.onAudioRecording();
            }

            isRecording = true;

            showRecordView();
            if (iAudioCallback != null) {
                iAudioCallback.audioEnter();
            }
        }

        @Override
        public void stopRecording() {
            hideRecordView();

            if (mRecordView != null) {
                mRecordView.disable(false);
            }

            if (iAudioCallback != null) {
                iAudioCallback.audioPost();
            }
        }

        @Override
        public void onRecording(int level, double time, int requestVolume) {
            if (mMainFeedRecordStatusView != null) {
                mMainFeedRecordStatusView.updateStatus(level, time, requestVolume);
            }
        }

        // shortTs separates a too-short press from a deliberate cancel; both branches run only
        // when the status view still exists.
        @Override
        public void cancel(boolean shortTs) {
            if (verifyChatListener()) {
                chatListener.onVideoVoiceChangeEvent(true);
            }

            if (mRecordView != null) {
                mRecordView.changeCancelBtn(false, "松开结束");
            }

            if (mMainFeedRecordStatusView != null) {
                // Deliberate cancel: MSG_CANCEL is sent at once, so the status view resets and the
                // overlay hides on the next handler pass.
                if (!shortTs) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_CANCEL));
                    if (iAudioCallback != null) {
                        iAudioCallback.audioCancel();
                    }
                } else {
                    // Too-short press: the status view shows its warning and the recorder stays
                    // disabled for 1000 ms until MSG_SHORT enables it again and hides the overlay.
                    if (mMainFeedRecordStatusView != null) {
                        mMainFeedRecordStatusView.showTooShort();
                    }

                    if (mRecordView != null) {
                        mRecordView.setEnabled(false);
                    }

                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHORT), 1000);

                    if (iAudioCallback != null) {
                        iAudioCallback.audioShort();
                    }
                }
            }
        }

        @Override
        public void pullToCancel() {
            if (mMainFeedRecordStatusView != null) {
                mMainFeedRecordStatusView.showReleaseToCancel();
            }

            if (mRecordView != null) {
                mRecordView.setShowText("松开手指 取消发送", false, true);
            }
        }

        @Override
        public void pullToRestore() {
            if (mMainFeedRecordStatusView != null) {
                mMainFeedRecordStatusView.showIdle();
            }

            if (mRecordView != null) {
                mRecordView.setShowText("松开结束", false, false);
            }
        }
    };

    protected RecordView.RecordFinishListener mAudioFinishRecorderListener
            = new RecordView.RecordFinishListener() {
        @Override
        public void onFinished(float second, String path) {
            // 时长四舍五入为整秒
            mDuration = (int) (second + 0.5F);
            onFinish(path);
        }
    };

    /**
     * Path of a clip awaiting login or phone binding; recordFinishTask consumes it and clears it.
     */
    protected String resendFilePath;
    protected int mDuration;

    /**
     * Login outcomes passed to both login flows: success resends via onLogin, failure and cancel
     * restore the recorder via onLogFail, and skipping the bind step only shows a toast.
     */
    LoginKey wrapper = new LoginKey() {
        @Override
        public void onLoginSuccess() {
            ChatFragment.this.onLogin();
        }

        @Override
        public void onLoginFail(EMConstant.LoginFailEnum reason) {
            ChatFragment.this.onLogFail();
        }

        @Override
        public void onLoginCancel() {
            ChatFragment.this.onLogFail();
        }

        @Override
        public void onLoginBindSkip() {
            ChatFragment.this.onLogSkip();
        }

    };

    /**
     * True only between onFinish deferring a clip and the next login success or failure, so
     * onLogin and onLogFail ignore callbacks that are not tied to a pending clip.
     */
    private boolean isAudioLogin = false;

    /**
     * Main-thread handler for the delayed resend; onDestroyView sets it to null and onCreateView
     * creates it again.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Sends the parked clip at most once: it skips an empty path and clears resendFilePath after
     * delivery, so a second post does nothing.
     */
    Runnable recordFinishTask = new Runnable() {
        @Override
        public void run() {
            if (verifyChatListener() && chatListener != null && !TextUtils.isEmpty(resendFilePath)) {
                chatListener.onWishAudioRecordFinish(mDuration, resendFilePath, mSource);
                resendFilePath = null;
            }
        }
    };

    private IAudioCallback iAudioCallback;

    /**
     * Keeps the send button enabled only while the field has any characters; whitespace-only text
     * still enables it, and the click handler rejects that case.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && s.length() > 0) {
                chatImageButton.setImageResource(R.drawable.btn_comment_send_normal);
                chatImageButton.setEnabled(true);
            } else {
                chatImageButton.setImageResource(R.drawable.btn_comment_send_disabled);
                chatImageButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    protected String mShowText;

    protected View root;

    ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Negative gap between screen height and visible frame bottom, measured while no keyboard
     * shows and subtracted from later keyboard heights.
     */
    private int bottomBias;
    /**
     * Raw height from the last layout pass, before bias correction; an unchanged value makes the
     * layout listener return early.
     */
    private int lastKeyboardHeight;
    private boolean isShowSoft = false;
    protected ChatListener chatListener;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister at the end of onDestroyView, so each created view registers
        // exactly once.
        EventBus.getDefault()
                .register(this);
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        root = inflater.inflate(R.layout.fragment_chat_layout, container, false);
        mRecordView = (RecordViewCommon) root.findViewById(R.id.recordview_h5_feed);
        mRecordView.setAudioInputLayoutBg(R.drawable.view_record_chat_bg);
        mWaveRoot = (RelativeLayout) root.findViewById(R.id.v_record_h5_waveview);
        mMainFeedRecordStatusView = (MainFeedRecordStatusView) root.findViewById(R.id.sv_h5_view);

        // root must be assigned first because initTextInputView attaches the keyboard listener to
        // root's view tree observer.
        initTextInputView(root);
        setRecordListener();
        // Binds the host activity eagerly when it implements ChatListener; otherwise
        // verifyChatListener retries on each use.
        if (getActivity() instanceof ChatListener)
            chatListener = (ChatListener) getActivity();
        // Starts the recorder in the same mode that resetAudio restores; replayAudio uses mode 3
        // with a play URL and artwork.
        mRecordView.enable(1, "", "");
        if (!TextUtils.isEmpty(mShowText)) {
            mRecordView.setShowText(mShowText, false, false);
        }
        return root;
    }

    public void replayAudio(String ximalaYellowTrackPlayUrl, String ximalaYellowTrackArtwork) {
        if (mRecordView != null) {
            mRecordView.enable(3, ximalaYellowTrackPlayUrl, ximalaYellowTrackArtwork);
        }
    }

    /**
     * 重置录音视图
     */
    public void resetAudio() {
        // Unlike the other recorder calls, this one does not check for null, so it must only be
        // called while the view exists.
        mRecordView.enable(1, "", "");
        resetTitle();
    }

    private void resetTitle() {
        if (!TextUtils.isEmpty(mShowText) && mRecordView != null) {
            mRecordView.setShowText(mShowText, false, false);
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainThread(WishAudioUploadFinishEvent event) {
        if (mRecordView != null) {
            // An upload-finish event on the main thread re-enables the recorder and restores the
            // custom title.
            mRecordView.enable();
        }
        resetTitle();

    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setRecordListener() {
        if (mRecordView != null) {
            // Must run after mRecordView is found in onCreateView; before that the null check
            // makes it do nothing.
            mRecordView.setParams(mApp, String.valueOf("YOUR_APP_ID"));
            mRecordView.setAudioFinishRecorderListener(mAudioFinishRecorderListener);
            mRecordView.setListener(mRecordListener);
        }
    }

    public void setShowText(String showText) {
        mShowText = showText;
    }

    /**
     * 获取RecordView的加载状态
     */
    public boolean isLoading() {
        // Reports loading whenever the recorder view is disabled, such as during the one-second
        // window after a too-short press.
        if (null == mRecordView) {
            return false;
        } else {
            return !mRecordView.isEnabled();
        }
    }

    /**
     * A logged-in user who still has to bind a phone enters the bind flow, and a logged-out user
     * the login; both have the path kept in resendFilePath and isAudioLogin set, so onLogin can
     * resend it after login or binding succeeds.
     */
    protected void onFinish(String path) {
        final Application app = AppManger.getInstance().getApp();
        // 用户是否登录
        if (UserInfoManager.isLogin(app)) {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                this.resendFilePath = path;
                isAudioLogin = true;
                LoginManager.getInstance().setCallback(wrapper)
                        .startBindPhone(getActivity());
            } else {
                // Logged-in users who need no binding get the clip delivered at once, without the
                // 1000 ms delay used after login.
                if (verifyChatListener()) {
                    chatListener.onWishAudioRecordFinish(mDuration, path, mSource);
                }
            }
        } else {
            this.resendFilePath = path;
            isAudioLogin = true;
            startLogin("登录后就可以聊天");
        }
    }

    private void startLogin(String s) {
        LoginManager2.getInstance()
                .setSource(EMConstant.LoginPageSource.audio_reply.toString())
                .loginWithDialog(getActivity(), wrapper)
                .setTitle(s).show();

    }

    private void onLogFail() {
        // Restores the recorder and title only when a clip was waiting, then drops the pending
        // state; resendFilePath itself is left as is.
        if (isAudioLogin) {
            if (mRecordView != null) {
                mRecordView.enable();
            }
            resetTitle();
            isAudioLogin = false;
        }
    }

    private void onLogSkip() {
        Toaster.show(getResources().getString(R.string.logined_not_bind));
    }

    protected void showRecordView() {
        if (mWaveRoot != null) {
            // Stretches the overlay to full screen height before making it visible.
            mWaveRoot.getLayoutParams().height = DensityUtil.getScreenHeight(mApp);
            mWaveRoot.setVisibility(View.VISIBLE);
        }
        if (mMainFeedRecordStatusView != null) {
            mMainFeedRecordStatusView.showSlideToCancel();
        }
    }

    protected void hideRecordView() {
        if (mWaveRoot != null) {
            mWaveRoot.setVisibility(View.GONE);
        }
    }

    public boolean isAudioLogin() {
        return isAudioLogin;
    }

    private void onLogin() {
        // The flag is cleared before the host is notified, so a repeated success callback returns
        // here without resending.
        if (!isAudioLogin) {
            return;
        }
        isAudioLogin = false;
        if (verifyChatListener()) {
            chatListener.onLogin();
        }

        // If a phone bind is still required, the clip is not resent here and stays in
        // resendFilePath.
        if (!LoginManager.getInstance().isBindPhoneRequired()) {
            postRecordFinish();
        }
    }

    public void setAudioCallback(IAudioCallback audioCallback) {
        this.iAudioCallback = audioCallback;
    }

    public void postRecordFinish() {
        if (handler != null) {
            // Resends 1000 ms later on the main looper; a null handler after onDestroyView makes
            // this a no-op.
            handler.postDelayed(recordFinishTask, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // The listener removal method was renamed at JELLY_BEAN, so the older name is used below
        // that level.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            root.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
        if (chatListener != null) {
            chatListener = null;
        }

        if (mRecordView != null) {
            mRecordView.release();
        }

        // Drops a pending resend so recordFinishTask cannot fire after the view is torn down.
        handler.removeCallbacks(recordFinishTask);

        handler = null;
        globalLayoutListener = null;
        mMainFeedRecordStatusView = null;
        mRecordView = null;
        mWaveRoot = null;
        editText.removeTextChangedListener(mTextWatcher);
        editText = null;
        bottomChatLayout = null;
        chatImageButton = null;
        switchView = null;
        textLayout = null;
        root = null;
        EventBus.getDefault()
                .unregister(this);
        super.onDestroyView();
    }

    /**
     * 修改RecordView的存储路径
     */
    public void changeStorePath() {
        // Gives each call a new 32-character hex name, formed from a random UUID with its four
        // dashes removed.
        mRecordView.setStorePath(UUID.randomUUID().toString().replaceAll("-", ""));
    }

    @Override
    public void handleWeakMessage(Message msg) {
        // After onDestroyView the recorder is null and queued messages are ignored.
        if (mRecordView == null) return;

        // Both message codes re-enable the recorder before their own reset work.
        mRecordView.enable();
        switch (msg.what) {
            case MSG_SHORT:
                if (mMainFeedRecordStatusView != null) {
                    mMainFeedRecordStatusView.reset();
                    mRecordView.setEnabled(true);
                    hideRecordView();
                }
                break;
            case MSG_CANCEL:
                if (mMainFeedRecordStatusView != null) {
                    mMainFeedRecordStatusView.reset();
                    hideRecordView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化bottom chat layout
     */
    private void initTextInputView(View view) {
        switchView = (ImageView) view.findViewById(R.id.chat_switch_btn);
        bottomChatLayout = (LinearLayout) view.findViewById(R.id.chat_bottom_layout);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        textLayout = (LinearLayout) view.findViewById(R.id.chat_text_layout);
        editText = (EditText) view.findViewById(R.id.chat_et_bottom_input);
        chatImageButton = (ImageButton) view.findViewById(R.id.chat_comment_submit_buttons);

        //绑定swith事件
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder's visibility decides the mode: if it is shown the tap switches to
                // text, otherwise to audio.
                if (mRecordView.isShown()) {
                    showTextLayout();
                } else {
                    showAudioLayout();
                }
            }
        });

        //绑定键盘高度监控
        controlKeyboardLayout(root, bottomChatLayout);

        //输入框变化事件监控
        editText.addTextChangedListener(mTextWatcher);
        //发送按钮点击事件
        chatImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming catches whitespace-only input, which the text watcher still treats as
                // sendable; the untrimmed text is what gets sent.
                if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                    Toaster.show(getActivity(), "输入内容不能为空");
                    return;
                }
                sendMessageRequest(editText.getText().toString());
                // Clearing the field fires the text watcher with empty text, which keeps the send
                // button disabled until new input.
                editText.setText("");
            }
        });

    }

    /**
     * 隐藏键盘
     */
    public void hideSoftInput() {
        // Skips the hide request when the input method manager reports no active input.
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     */
    public void showSoftInput() {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        editText.setCursorVisible(true);
        root.setVisibility(View.VISIBLE);
        // The keyboard request runs 100 ms after focus is requested on the field, through mHandler
        // rather than immediately.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mInputMethodManager.showSoftInput(editText, 0);
            }
        }, 100);
    }

    /**
     * 发送文本消息
     */
    private void sendMessageRequest(String text) {
        // Disabled until the next text change re-enables it, so a double tap cannot send the same
        // text twice.
        chatImageButton.setEnabled(false);
        if (verifyChatListener()) {
            chatListener.onTextSend(text);
        }
    }

    /**
     * 显示语音输入框布局
     */
    private void showAudioLayout() {
        hideSoftInput();
        switchView.setImageResource(R.drawable.icon_keyboard);
        mRecordView.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.GONE);
        if (verifyChatListener()) {
            chatListener.onInputChange(EMConstant.TextAudioSwitchSource.to_audio);
        }
    }

    /**
     * 显示普通输入框布局
     */
    private void showTextLayout() {
        switchView.setImageResource(R.drawable.icon_voice);
        mRecordView.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);
        showSoftInput();
        if (verifyChatListener()) {
            chatListener.onInputChange(EMConstant.TextAudioSwitchSource.to_text);
        }
    }

    /**
     * Returns false when there is no activity or it does not implement ChatListener; otherwise it
     * binds the listener lazily, which also rebinds after onDestroyView cleared it.
     */
    protected boolean verifyChatListener() {
        if (chatListener == null) {
            if (getActivity() instanceof ChatListener) {
                chatListener = (ChatListener) getActivity();
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 计算键盘的状态，获取键盘弹出的高度
     */
    protected void controlKeyboardLayout(final View decorView, final View contentView) {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                // Keyboard height is the screen height minus the bottom of the visible frame, e.g.
                // 1920 - 1200 = 720 px.
                int diff = screenHeight - rect.bottom;
                // A visible frame reaching past heightPixels gives a negative gap, recorded as
                // bottomBias and treated as no keyboard.
                if (diff < 0) {
                    bottomBias = diff;
                    diff = 0;
                }

                if (diff == lastKeyboardHeight) {
                    return;
                }
                lastKeyboardHeight = diff;

                if (diff != 0) {
                    isShowSoft = true;
                    // Corrects for that earlier offset, e.g. a raw 720 with a bottomBias of -48
                    // gives 768 px.
                    diff = diff - bottomBias;
                } else {
                    isShowSoft = false;
                }

                // The bottom bar is lifted by the corrected height, and the host receives the same
                // value, which is 0 when the keyboard closes.
                onLayout(diff, contentView);
                if (verifyChatListener()) {
                    chatListener.onKeyboardChange(diff);
                }
            }
        };

        root.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    protected void onLayout(int keyboardHeight, View contentView) {
        // contentView must sit in a FrameLayout; other layout params would make this cast throw.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        params.bottomMargin = keyboardHeight;
        contentView.setLayoutParams(params);
    }
}
