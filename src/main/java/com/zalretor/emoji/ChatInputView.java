/*
 * Builds a chat input bar on top of EmojisKeyBoard that switches between typed text with an emoji
 * panel and an apps panel, and a hold-to-talk voice recorder. The constructor reads two styled
 * attributes, inflates the chosen layout, looks up the record label, record area and emoji pager,
 * and then adds the apps panel. User actions (clicks, soft keyboard changes, recording events,
 * sends) change button visibility, icons and panel height, and each action is also reported to the
 * optional ChatInputCallback. A down touch outside the chat root view can close the soft keyboard
 * and consume the event.
 */
package com.zalretor.emoji;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.zalretor.android.lib.audio.record.Audio;
import com.zalretor.android.lib.audio.record.AudioContract;
import com.zalretor.emoji.callback.ItemTouchListener;
import com.zalretor.emoji.data.AppBean;
import com.zalretor.emoji.data.EmojiEntity;
import com.zalretor.emoji.util.EmojiHistoryCache;
import com.zalretor.emoji.util.KeyboardUtils;
import com.zalretor.emoji.widget.AppsView;
import com.zalretor.emoji.widget.EmojiPagerView;
import com.zalretor.emoji.widget.EmojisKeyBoard;

import java.util.List;

/*
 * 聊天带有表情，音频输入功能.
 */
public class ChatInputView extends EmojisKeyBoard implements ItemTouchListener{
    public final int defaultFuncHeight = 120;
    /**
     * Layout resource inflated by inflateMainView. It comes from styled attribute index 0 and
     * falls back to view_keyboard_userdef, so it must be set before inflation.
     */
    private int layoutId;

    private View inflatedView;
    private TextView recordText;
    private ProgressBar progressBar;
    private View audioRecordView;
    private ImageView iconView;
    private AppsView appsView;
    private ChatInputCallback inputListener;
    /**
     * The three labels below are the texts recordText shows. startRecordText is shown when idle
     * and after finish, error or cancel, endRecordText while recording, and cancelRecordText while
     * the finger is in the cancel zone.
     */
    private String startRecordText = "按住聊天";
    private String endRecordText = "松开结束";
    private String cancelRecordText = "松开手指 取消发送";

    /**
     * Caller-level switches. The private *InternalVisible setters check them, so a button hidden
     * through setEmojiVisible or setMultiMediaVisible stays hidden whatever state the input
     * switches to.
     */
    private boolean multiMediaVisible = true;
    private boolean emojiVisible = true;
    private EmojiPagerView emojiPager;
    /**
     * Consulted by isTouchOutside. When it returns true for a down touch, the touch counts as
     * inside, and the panels are not hidden.
     */
    private ClickInterceptor clickInterceptor;
    protected View chatView;
    /**
     * Read from styled attribute index 1 with a default of false. When true, the emoji tabs load
     * during construction rather than later.
     */
    private boolean preloadEmojis;

    public ChatInputView(Context context) {
        this(context, null);
    }

    /**
     * Receives the event's view-relative Y (MotionEvent.getY). Returning true keeps that down
     * touch from closing the soft keyboard.
     */
    public interface ClickInterceptor {
        boolean shouldIgnoreClick(float touchY);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order is fixed: attributes first so that layoutId is known, then inflation, then the
     * findViewById lookups that need the inflated children, and emojiPager must be found before
     * the optional loadTabs call.
     */
    public ChatInputView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ChatInputView);
        // index 0: layout, index 1: preload emoji tabs
        layoutId = a.getResourceId(0,
                com.zalretor.android.jarvis.R.layout.view_keyboard_userdef);
        preloadEmojis = a.getBoolean(1, false);
        // The TypedArray is recycled only after both values are read, because it cannot be used
        // after recycle.
        a.recycle();

        inflateMainView();

        initFuncKeyboard();
        initListeners();

        // Keeps send and multimedia mutually exclusive. Typing "a" hides multimedia and shows
        // send, and deleting back to empty hides send and asks setMutiMediaInternalVisible to
        // restore multimedia, which still respects multiMediaVisible.
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    multiMediaButton.setVisibility(GONE);
                    sendButton.setVisibility(VISIBLE);
                } else {
                    setMutiMediaInternalVisible(true);
                    sendButton.setVisibility(GONE);
                }
            }
        });

        recordText = (TextView) findViewById(com.zalretor.android.jarvis.R.id.tv_record);
        progressBar = (ProgressBar) findViewById(com.zalretor.android.jarvis.R.id.pb_dialog_progress_normal);
        audioRecordView = findViewById(com.zalretor.android.jarvis.R.id.audio_record);
        iconView = (ImageView) findViewById(android.support.v4.R.id.icon);
        emojiPager = (EmojiPagerView) findViewById(com.zalretor.android.jarvis.R.id.vw_emoji);
        chatView = findViewById(com.zalretor.android.jarvis.R.id.root);

        setupAppsView();

        if (preloadEmojis) {
            emojiPager.loadTabs();
        }

        initHooks();
        emojiButton.setVisibility(View.VISIBLE);
    }

    private void initHooks() {

    }


    /**
     * Forwards the new keyboard height to the callback and resets the function panel. A non-zero
     * height means the keyboard is up, so the panel is hidden to keep the two from stacking.
     */
    @Override
    public void onSoftInputChanged(int soft_height) {
        super.onSoftInputChanged(soft_height);
        if (inputListener != null) {
            inputListener.OnSoftPop(soft_height);
        }
        funcKeyboard.reset();
        emojiPager.updateGifAnim(true, -1);
        if (soft_height != 0) {
            funcKeyboard.setVisibility(View.GONE);
        }
    }

    /**
     * Reports height 0 to the callback. GIF animation resumes only if the emoticon panel is what
     * remains on screen; otherwise the pager is refreshed with -1.
     */
    @Override
    public void onSoftKeyboardHidden() {
        super.onSoftKeyboardHidden();
        // the apps panel always uses the fixed default height
        if (funcKeyboard.getCurrentFuncKey() == FUNC_APPS) {
            setFuncViewHeight(DensityUtil.dpToPx(getContext(), 120.0F));
        }
        if (inputListener != null) {
            inputListener.OnSoftPop(0);
        }
        if (emoticonPanel.getVisibility() == View.VISIBLE) {
            emojiPager.setGifAnim(true);
        } else {
            emojiPager.updateGifAnim(true, -1);
        }
    }

    /**
     * The panel gets this view as its ItemTouchListener, so touching an app item reaches
     * onItemTouched and closes the keyboard and panel.
     */
    private void setupAppsView() {
        appsView = new AppsView(getContext());
        appsView.setListener(this);
        addFuncView(appsView);
    }

    public ChatInputCallback getInputImp() {
        return inputListener;
    }

    /**
     * Also hands the callback to emojiPager, so pager events reach the same listener. It returns
     * this to allow chained setup calls.
     */
    public ChatInputView setInputListener(ChatInputCallback inputListener) {
        this.inputListener = inputListener;
        emojiPager.setInputImp(inputListener);
        return this;
    }

    @Override
    protected void inflateMainView() {
        // Passing this as the parent attaches the inflated children to this view, which is what
        // lets the constructor's findViewById calls find them.
        inflatedView = inflater.inflate(layoutId, this);
    }

    public View getChatView() {
        return chatView;
    }

    @Override
    protected View inflateEmoticonView() {
        // Inflated with a null parent, so the view is returned unattached for the base class to
        // place.
        return inflater.inflate(com.zalretor.android.jarvis.R.layout.view_func_emoticon_userdef, null);
    }

    /**
     * Hides the soft input and the function panel, resets the face icon and refreshes GIF state.
     * showAudioInput, onItemTouched and hidePanelsOnTouch all rely on it to clear the area above
     * the bar.
     */
    @Override
    public void showEmojiPanel() {
        KeyboardUtils.hideSoftInput(inputEditText);
        funcKeyboard.hideFunc();
        emojiButton.setImageResource(com.zalretor.android.jarvis.R.drawable.icon_smile);
        emojiPager.updateGifAnim(true, -1);
    }

    @Override
    public void onFuncKeyChanged(int functionKey) {
        // FUNC_EMOJI is set by the face button. Only that key turns GIF animation back
        // on.
        if (FUNC_EMOJI == functionKey) {
            emojiButton.setImageResource(com.zalretor.android.jarvis.R.drawable.icon_smile);
            emojiPager.setGifAnim(true);
        } else {
            emojiButton.setImageResource(com.zalretor.android.jarvis.R.drawable.icon_smile);
        }
        updateVoiceIcon();
    }

    /**
     * Restores the text row and reports to_text. The send/multimedia state is recomputed here the
     * same way afterTextChanged does it, because no text change fires on a mode switch.
     */
    @Override
    public void showTextInput() {
        textInputLayout.setVisibility(VISIBLE);
        inputEditText.setVisibility(VISIBLE);
        setEmojiInternalVisible(true);
        audioInputLayout.setVisibility(GONE);
        if (inputListener != null) {
            inputListener.onInputChange(EMConstant.TextAudioSwitchSource.to_text.name());
        }
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            setMutiMediaInternalVisible(true);
            sendButton.setVisibility(GONE);
        } else {
            multiMediaButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        }
        emojiPager.updateGifAnim(true, -1);
        inputTypeIcon.setImageResource(com.zalretor.android.jarvis.R.drawable.chat_icon_voice);
    }

    /**
     * Hides the text row and send, reports to_audio, and then closes the keyboard and panel
     * through showEmojiPanel so nothing covers the hold-to-talk area.
     */
    @Override
    public void showAudioInput() {
        textInputLayout.setVisibility(GONE);
        inputEditText.setVisibility(GONE);
        setEmojiInternalVisible(true);
        audioInputLayout.setVisibility(VISIBLE);
        if (inputListener != null) {
            inputListener.onInputChange(EMConstant.TextAudioSwitchSource.to_audio.name());
        }
        sendButton.setVisibility(GONE);
        setMutiMediaInternalVisible(true);
        showEmojiPanel();
        inputTypeIcon.setImageResource(com.zalretor.android.jarvis.R.drawable.chat_icon_keyboard);
    }

    @Override
    protected void updateVoiceIcon() {
        // isShown is also false when an ancestor is hidden, so the keyboard icon appears only
        // while the audio layout is actually on screen.
        if (audioInputLayout.isShown()) {
            inputTypeIcon.setImageResource(com.zalretor.android.jarvis.R.drawable.chat_icon_keyboard);
        } else {
            inputTypeIcon.setImageResource(com.zalretor.android.jarvis.R.drawable.chat_icon_voice);
        }
    }

    public void attachKeyboardListeners() {
        KeyboardUtils.showInputAndHide(inputEditText, funcKeyboard);
    }

    @Override
    public void onClick(View view) {
        int nId = view.getId();
        if (nId == com.zalretor.android.jarvis.R.id.btn_voice_or_text) {
            // The visibility of the edit text decides the direction: a visible text field switches
            // to audio, otherwise the view switches to text and reopens the keyboard.
            if (inputEditText.isShown()) {
                showAudioInput();
            } else {
                showTextInput();
                KeyboardUtils.showInputAndHide(inputEditText, funcKeyboard);
            }
        } else if (nId == com.zalretor.android.jarvis.R.id.btn_face) {
            setCurrentFuncKey(FUNC_EMOJI);
            EmojiHistoryCache.getHistory();
            if (inputListener != null) {
                inputListener.clickEmojiBtn();
            }
            // Keeps a remembered height larger than the minimum; otherwise it uses three quarters
            // of the screen width, so a 1080 px wide screen gives 810 px.
            if (funcViewHeight > minFuncViewHeight) {
                setFuncViewHeight(funcViewHeight);
            } else {
                setFuncViewHeight((int) (ScreenSizeUtils.getScreenWidth(getContext()) * 6 / 8f));
            }
        } else if (nId == com.zalretor.android.jarvis.R.id.btn_multimedia) {
            setCurrentFuncKey(FUNC_APPS);
            // The apps panel always gets a fixed 120 dp, e.g. 360 px at density 3.
            // onSoftKeyboardHidden restores the same value for FUNC_APPS.
            setFuncViewHeight(DensityUtil.dpToPx(getContext(), 120.0F));
            if (inputListener != null) {
                inputListener.clickAddBtn();
            }
        } else if (nId == com.zalretor.android.jarvis.R.id.tv_send) {
            onSendMessage(inputEditText.getText().toString());
        }
    }

    @Override
    protected void onSendMessage(String text) {
        // The base handling runs before the callback receives the same text.
        super.onSendMessage(text);
        if (inputListener != null) {
            inputListener.sendMsg(text);
        }
    }

    public void clearInput() {
        // Setting empty text fires the watcher's empty branch, so send hides and multimedia
        // returns if allowed.
        inputEditText.setText("");
    }

    /**
     * Stores the flag for later internal updates and applies it at once.
     */
    public void setEmojiVisible(boolean emojiiVisible) {
        this.emojiVisible = emojiiVisible;
        emojiButton.setVisibility(emojiiVisible ? VISIBLE : GONE);
    }

    /**
     * With emojiVisible false the button is hidden whatever the argument.
     */
    private void setEmojiInternalVisible(boolean showemojiVisiblity) {
        if (emojiVisible) {
            emojiButton.setVisibility(showemojiVisiblity ? VISIBLE : GONE);
        } else {
            emojiButton.setVisibility(GONE);
        }
    }

    public void setMultiMediaVisible(boolean multiMediaVisible) {
        this.multiMediaVisible = multiMediaVisible;
        multiMediaButton.setVisibility(multiMediaVisible ? VISIBLE : GONE);
    }

    private void setMutiMediaInternalVisible(boolean showMultiMediaVisible) {
        if (multiMediaVisible) {
            multiMediaButton.setVisibility(showMultiMediaVisible ? VISIBLE : GONE);
        } else {
            multiMediaButton.setVisibility(GONE);
        }
    }

    public void setAppList(List<AppBean> apps) {
        if (appsView != null)
            appsView.addApps(apps);
    }

    /**
     * Starts a new Audio each call, bound to audioRecordView for gestures and to the given
     * indicator. Each recorder event first updates recordText and then is forwarded to the
     * callback if one is set.
     */
    public void startVoiceRecord(View indicatorView) {
        showStartRecordText();
        Audio audio = Audio.init();
        audio.withGesture(audioRecordView)
                .withIndicator(indicatorView)
                .setRecordListener(new AudioContract.Record() {
                    @Override
                    public void recordFinish(int duration, final String path) {
                        showStartRecordText();
                        if (inputListener != null) {
                            inputListener.recordFinish(duration, path);
                        }
                    }

                    @Override
                    public void recordError(int errCode) {
                        showStartRecordText();
                        if (inputListener != null) {
                            inputListener.recordError(errCode);
                        }
                    }

                    @Override
                    public void recordStart() {
                        // Recording has begun, so the label switches to the release-to-finish
                        // text.
                        showEndRecordText();
                        if (inputListener != null) {
                            inputListener.recordStart();
                        }
                    }

                    @Override
                    public void recordShortCancel() {
                    }

                    @Override
                    public void recordCancel(boolean recordTooShort) {
                        showStartRecordText();
                        if (inputListener != null) {
                            inputListener.recordCancel(recordTooShort);
                        }
                    }

                    @Override
                    public void maybeCancel() {
                        // The finger is in the cancel zone; maybeRecover switches the label back
                        // to endRecordText if it returns.
                        showCancelRecordText();
                        if (inputListener != null) {
                            inputListener.mayCancel();
                        }
                    }

                    @Override
                    public void maybeRecover() {
                        showEndRecordText();
                        if (inputListener != null) {
                            inputListener.mayRecover();
                        }
                    }
                });
    }

    public void switchToTextInput() {
        showTextInput();
    }

    private void showCancelRecordText() {
        recordText.setText(cancelRecordText);
    }

    private void showEndRecordText() {
        recordText.setText(endRecordText);
    }

    private void showStartRecordText() {
        recordText.setText(startRecordText);
    }

    /**
     * Each label setter stores the text and also displays it immediately, whatever the current
     * recording state.
     */
    public void setStartRecordText(String text) {
        this.startRecordText = text;
        recordText.setText(text);
    }

    public void setEndRecordText(String text) {
        this.endRecordText = text;
        recordText.setText(text);
    }

    public void setCancelRecordText(String cancelText) {
        this.cancelRecordText = cancelText;
        recordText.setText(cancelText);
    }

    public void showUploadingText() {
        // This text is not stored, so resetVoiceText or the next recorder event replaces it with a
        // stored label.
        recordText.setText("上传中，请稍后");
    }

    public void resetVoiceText() {
        showStartRecordText();
    }

    public void setInputTypeVisible(boolean show) {
        inputTypeIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setVoiceTextColor(@ColorInt int color) {
        recordText.setTextColor(color);
    }

    public void setVoiceTextIcon(int drawableId) {
        iconView.setImageResource(drawableId);
    }

    public void setVoiceBackground(int drawableId) {
        audioRecordView.setBackgroundResource(drawableId);
    }

    public void setVoiceClickable(boolean clickable) {
        // Enables or disables the hold-to-talk area that startVoiceRecord binds for gestures.
        audioRecordView.setEnabled(clickable);

    }

    public void setEmojiPagerState(int selectedTextColor, int unselectedTextColor) {
        emojiPager.setTabTextColors(selectedTextColor, unselectedTextColor);
    }

    public void setTabIndicatorColor(int color) {
        emojiPager.setTabIndicatorColor(color);
    }

    public void onEmojiPicked(int tabPosition, EmojiEntity emoji) {
        // Adds the picked emoji to the shared history cache that the face button reads.
        EmojiHistoryCache.addToHistory(emoji);
    }

    @Override
    public void onItemTouched() {
        showEmojiPanel();
    }


    @Override
    protected void onDetachedFromWindow() {
        // Releases the pager and drops any pending hideRunnable before super, so no queued hide
        // runs against a detached view.
        if (emojiPager != null) {
            emojiPager.release();
        }
        removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handleByParent = false;
        // Only the down event is examined. Later move and up events of the same gesture always go
        // through normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean touchChat = isTouchOutside(getChatView(), ev);
            if (touchChat) {
                handleByParent = hidePanelsOnTouch();
            }
        }
        // When hidePanelsOnTouch reports the keyboard was showing, the down event is consumed and
        // children never see it.
        if (!handleByParent)
            return super.dispatchTouchEvent(ev);
        else
            return true;
    }

    public void setIShouldIgnoreClick(ClickInterceptor interceptor) {
        this.clickInterceptor = interceptor;
    }

    private boolean isTouchOutside(View view, MotionEvent motionEvent) {
        // A missing view counts as not outside, so nothing gets hidden.
        if (view == null) return false;
        int location[] = {0, 0};
        view.getLocationOnScreen(location);
        // With the view at screen (0, 1500) and a size of 1080 by 200, the bounds are x 0 to 1080
        // and y 1500 to 1700.
        int left = location[0], top = location[1], bottom = top + view.getHeight(), right = left + view.getWidth();
        // The interceptor is checked before the bounds and overrides them.
        if (clickInterceptor != null && clickInterceptor.shouldIgnoreClick(motionEvent.getY())) {
            DebugLogger.logDebug("正好点击到horizontal上");
            return false;
        }
        // Strict comparisons, so a touch exactly on the view's edge counts as outside. The bounds
        // come from getLocationOnScreen and X and Y are the event's raw screen coordinates.
        if (motionEvent.getRawX() > left && motionEvent.getRawX() < right && motionEvent.getRawY() > top && motionEvent.getRawY() < bottom) {
            // On the chat_bar
            return false;
        }
        return true;
    }

    /**
     * Always clears panels through showEmojiPanel. It returns true only if the keyboard was
     * reported showing, which tells dispatchTouchEvent to consume the touch.
     */
    public boolean hidePanelsOnTouch() {
        showEmojiPanel();
        Activity activity = this.activity;
        if (isKeyboardShowing()) {
            KeyboardUtils.hideSoftInput(inputEditText);
            return true;
        } else {
            return false;
        }

    }
}
