package com.zalretor.emoji.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalretor.android.jarvis.R;
import com.zalretor.emoji.util.ActivityUtils;
import com.zalretor.emoji.util.KeyboardUtils;

/**
 * The chat input's base: the input bar (text field, voice/text switch, emoji, more and send buttons)
 * over a function panel that shows one function view at a time (-1 the emoji panel, -2 the apps).
 * It follows the soft keyboard's height so the panel and the keyboard never show together.
 */
public abstract class EmojisKeyBoard extends LinearLayout implements View.OnClickListener {
    public static final int FUNC_EMOJI = -1;
    public static final int FUNC_APPS = -2;

    protected final LayoutInflater inflater;
    protected final Activity activity;
    protected EditText inputEditText;
    protected ImageView emojiButton;
    protected View multiMediaButton;
    protected View sendButton;
    protected ImageView inputTypeIcon;
    protected View textInputLayout;
    protected View audioInputLayout;
    protected FuncKeyboard funcKeyboard;
    protected View emoticonPanel;
    protected int funcViewHeight;
    protected int minFuncViewHeight;
    private boolean keyboardShowing;
    protected final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            funcKeyboard.hideFunc();
        }
    };

    public EmojisKeyBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        inflater = LayoutInflater.from(context);
        activity = ActivityUtils.findActivity(context);
        minFuncViewHeight = (int) (120 * context.getResources().getDisplayMetrics().density);
    }

    /** Inflates the input bar into this view. */
    protected abstract void inflateMainView();

    /** The emoji panel, shown for key -1. */
    protected abstract View inflateEmoticonView();

    /** Adds the function panel below the bar, with the emoji panel in it. */
    protected void initFuncKeyboard() {
        funcKeyboard = new FuncKeyboard(getContext());
        addView(funcKeyboard, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        emoticonPanel = inflateEmoticonView();
        funcKeyboard.addFuncView(FUNC_EMOJI, emoticonPanel);
    }

    /** Finds the bar's views and listens to its buttons and to the soft keyboard. */
    protected void initListeners() {
        inputEditText = (EditText) findViewById(R.id.et_chat);
        emojiButton = (ImageView) findViewById(R.id.btn_face);
        multiMediaButton = findViewById(R.id.btn_multimedia);
        sendButton = findViewById(R.id.tv_send);
        inputTypeIcon = (ImageView) findViewById(R.id.btn_voice_or_text);
        textInputLayout = findViewById(R.id.rl_text_input);
        audioInputLayout = findViewById(R.id.rl_audio_input);
        emojiButton.setOnClickListener(this);
        multiMediaButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        inputTypeIcon.setOnClickListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getRootView().getWindowVisibleDisplayFrame(r);
                int softHeight = getRootView().getHeight() - r.bottom;
                boolean showing = softHeight > getRootView().getHeight() / 4;
                if (showing != keyboardShowing) {
                    keyboardShowing = showing;
                    if (showing) {
                        funcViewHeight = softHeight;
                        onSoftInputChanged(softHeight);
                    } else {
                        onSoftKeyboardHidden();
                    }
                }
            }
        });
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    public void onSoftInputChanged(int softHeight) {
    }

    public void onSoftKeyboardHidden() {
    }

    public void onFuncKeyChanged(int functionKey) {
    }

    public abstract void showEmojiPanel();

    public abstract void showTextInput();

    public abstract void showAudioInput();

    protected abstract void updateVoiceIcon();

    /** Closes the soft keyboard and the function panel. */
    public void hidePanels() {
        KeyboardUtils.hideSoftInput(inputEditText);
        funcKeyboard.hideFunc();
    }

    /** Shows the function view of the key, or hides the panel when that view is already showing. */
    protected void setCurrentFuncKey(int key) {
        if (funcKeyboard.isShown() && funcKeyboard.getCurrentFuncKey() == key) {
            funcKeyboard.hideFunc();
            KeyboardUtils.showInputAndHide(inputEditText, funcKeyboard);
        } else {
            KeyboardUtils.hideSoftInput(inputEditText);
            funcKeyboard.showFunc(key);
        }
        onFuncKeyChanged(key);
    }

    protected void setFuncViewHeight(int height) {
        ViewGroup.LayoutParams lp = funcKeyboard.getLayoutParams();
        lp.height = height;
        funcKeyboard.setLayoutParams(lp);
    }

    protected void addFuncView(View view) {
        funcKeyboard.addFuncView(FUNC_APPS, view);
    }

    protected void onSendMessage(String text) {
    }

    /** The function panel: one view per key, showing one of them at a time. */
    public static class FuncKeyboard extends FrameLayout {
        private final SparseArray<View> views = new SparseArray<>();
        private int currentFuncKey = 0;

        public FuncKeyboard(Context context) {
            super(context);
            setVisibility(GONE);
        }

        void addFuncView(int key, View view) {
            views.put(key, view);
            view.setVisibility(GONE);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        void showFunc(int key) {
            for (int i = 0; i < views.size(); i++) {
                views.valueAt(i).setVisibility(views.keyAt(i) == key ? VISIBLE : GONE);
            }
            currentFuncKey = key;
            setVisibility(VISIBLE);
        }

        public void hideFunc() {
            setVisibility(GONE);
        }

        /** Forgets the key shown, so the next button press opens its panel again. */
        public void reset() {
            currentFuncKey = 0;
        }

        public int getCurrentFuncKey() {
            return currentFuncKey;
        }
    }
}
