/*
 * A comment input bar that switches between a hold-to-talk record button (rvRecord) and a text
 * field with a send button, and reports user actions to a CommentImp listener set by the host.
 * init inflates the layout and wires the text/voice toggle and the send button. It also registers
 * a layout listener that measures the soft keyboard, so the host can shift its own layout through
 * adjustPan. initAudio must be called with an indicator view before voice recording works. It ties
 * the Audio recorder's gestures to rvRecord and relays each record event to CommentImp after
 * updating the button label. popReplay switches the prompt and styling between plain commenting
 * and replying to a named user.
 */
package com.zalretor.comment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.audio.record.Audio;
import com.zalretor.android.lib.audio.record.AudioContract;
import com.zalretor.comment.R;

public class AudioCommentView extends FrameLayout {

    private View root;
    private ImageView ivWrite;
    private RecordViewCommon rvRecord;
    private LinearLayout llInput;
    private EditText etInput;
    private ImageButton ib_send;

    /**
     * Set true while the layout listener sees a keyboard-height gap, false otherwise.
     */
    private boolean isShowSoft = false;
    /**
     * Last keyboard height seen by the layout listener; it lets the listener skip layout passes
     * where the gap has not changed.
     */
    private int lastKeyboardHeight;
    /**
     * Negative offset recorded when the visible frame reaches past the reported screen height. It
     * is subtracted from later keyboard heights, so the padding also covers that extra area.
     */
    private int bottomBias;

    @Nullable
    private CommentImp commentImp;

    private InputMethodManager imm;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private int layoutId;// 布局id
    private int audioBgDrawable;//语音输入UI背景资源文件id
    /**
     * Idle label of the record button. endRecord restores it, and popReplay swaps it between the
     * comment prompt and the reply prompt.
     */
    private String prepareText = "按住 评论";

    /**
     * Returns this so calls can be chained. A null listener is allowed, since every callback site
     * checks for null.
     */
    public AudioCommentView setCommentImp(CommentImp commentImp) {
        this.commentImp = commentImp;
        return this;
    }

    public AudioCommentView(Context context) {
        this(context, null);
    }

    public AudioCommentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, @Nullable AttributeSet attrs) {
        // Attributes are read by index in the AudioCommentView styleable: index 1 gives the layout
        // to inflate and index 0 the record background. Each falls back to a bundled default when
        // not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AudioCommentView);
        layoutId = typedArray.getResourceId(1, R.layout.view_audio_record_item);
        audioBgDrawable = typedArray.getResourceId(0, R.drawable.view_record_chat_bg);
        typedArray.recycle();

        imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflating with this view as parent attaches the layout to it, so root is this view and
        // the lookups below search its children.
        root = inflate(context, layoutId, this);
        ivWrite = (ImageView) root.findViewById(R.id.iv_write);
        rvRecord = (RecordViewCommon) root.findViewById(R.id.rv_record);
        llInput = (LinearLayout) root.findViewById(R.id.ll_input);

        // Starts in voice mode, with the text row hidden and the record button shown.
        llInput.setVisibility(View.GONE);
        rvRecord.setVisibility(View.VISIBLE);
        rvRecord.setTouchEnable(false);
        rvRecord.setAudioInputLayoutBg(audioBgDrawable);

        etInput = (EditText) root.findViewById(R.id.et_input);
        ib_send = (ImageButton) root.findViewById(R.id.ib_send);
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Send is disabled whenever the field is empty. Whitespace-only text still enables it,
            // and the click handler then rejects it.
            @Override
            public void afterTextChanged(Editable s) {
                // 控制发送按钮的状态
                if (etInput.getText().toString().length() <= 0) {
                    ib_send.setClickable(false);
                    ib_send.setBackground(getResources().getDrawable(R.drawable.btn_comment_send_disabled));
                } else {
                    ib_send.setClickable(true);
                    ib_send.setBackground(getResources().getDrawable(R.drawable.btn_comment_send_normal));
                }
            }
        });

        ib_send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input shows a toast and returns without clearing the field.
                // Otherwise the untrimmed text is sent and the field is cleared. The field is also
                // cleared when no listener is set.
                if (commentImp != null && etInput.getText() != null) {
                    if (TextUtils.isEmpty(etInput.getText().toString().trim())) {
                        Toaster.show(getContext(), "输入内容不能为空");
                        return;
                    }
                    commentImp.sendMsg(etInput.getText().toString());
                }
                etInput.setText("");
            }
        });

        // 切换输入
        ivWrite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the mode, and the icon shows the mode the next tap will switch
                // to: the voice icon while typing, the keyboard icon while recording.
                if (rvRecord.getVisibility() == VISIBLE) {
                    llInput.setVisibility(VISIBLE);
                    rvRecord.setVisibility(GONE);
                    ivWrite.setImageResource(R.drawable.icon_voice);
                    showInputView();
                    if (commentImp != null) {
                        commentImp.onInputChange(EMConstant.TextAudioSwitchSource.to_text.name());
                    }
                } else {
                    showRecord();
                }
            }
        });

        // Setting even an empty listener makes the record button clickable, so taps on it are
        // handled here instead of reaching views behind it.
        rvRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Registers the keyboard listener at construction; onAttachedToWindow registers it again
        // after a detach.
        controlKeyboardLayout(root, root);
    }

    /**
     * Returns to voice mode, hides the keyboard and reports to_audio. The host can call it as well
     * as the toggle.
     */
    public void showRecord() {
        ivWrite.setImageResource(R.drawable.icon_keyboard);
        llInput.setVisibility(GONE);
        rvRecord.setVisibility(VISIBLE);
        hideInputView();
        if (commentImp != null) {
            commentImp.onInputChange(EMConstant.TextAudioSwitchSource.to_audio.name());
        }

    }

    /**
     * Resets the label to prepareText before wiring, so a repeated call starts from the idle
     * label.
     */
    public void initAudio(View indicatorView) {
        // 每次重置一下
        endRecord();

        Audio.init()

                .withGesture(rvRecord)

                .withIndicator(indicatorView)

                .setRecordListener(new AudioContract.Record() {
                    // Each callback first updates the record button label and then forwards to
                    // CommentImp when one is set. Finish, error and cancel restore the idle prompt
                    // through endRecord, start and recover show startRecord's label, and
                    // maybe-cancel shows cancelRecord's label.
                    @Override
                    public void recordFinish(int _duration, String path) {
                        endRecord();
                        if (commentImp != null) {
                            commentImp.recordFinish(_duration, path);
                        }
                    }

                    @Override
                    public void recordError(int code) {
                        endRecord();
                        if (commentImp != null) {
                            commentImp.recordError(code);
                        }
                    }

                    @Override
                    public void recordStart() {
                        startRecord();
                        if (commentImp != null) {
                            commentImp.recordStart();
                        }
                    }

                    @Override
                    public void recordCancel(boolean isDurationShort) {
                        endRecord();
                        if (commentImp != null) {
                            commentImp.recordCancel(isDurationShort);
                        }
                    }

                    // Has no effect in this view and is not forwarded.
                    @Override
                    public void recordShortCancel() {

                    }

                    @Override
                    public void maybeCancel() {
                        cancelRecord();
                        if (commentImp != null) {
                            commentImp.mayCancel();
                        }
                    }

                    @Override
                    public void maybeRecover() {
                        startRecord();
                        if (commentImp != null) {
                            commentImp.mayRecover();
                        }
                    }
                });

        indicatorView.setClickable(true);
    }

    private void cancelRecord() {
        rvRecord.setShowText("松开手指 取消发送", false, true);
    }

    private void endRecord() {
        rvRecord.setShowText(prepareText, false, true);
    }

    private void startRecord() {
        rvRecord.setShowText("松开结束", false, true);
    }


    private void hideInputView() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
    }

    private void showInputView() {
        etInput.requestFocus();
        if (imm != null) {
            imm.showSoftInput(etInput, 0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (imm != null) {
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
        // Removes the keyboard listener so it stops firing while detached. The keyboard is hidden
        // first, while the field still has a window token.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration even though init already added the
        // listener, so adjustPan is not called twice for one change.
        root.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        root.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void controlKeyboardLayout(final View decorView, final View contentView) {

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                decorView.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;

                // Worked example: with a screen height of 1920 and a visible bottom of 1200 while
                // the keyboard is shown, the difference is 720. If the frame earlier reached 2000,
                // the difference of -80 was stored in bottomBias and clamped to 0, so the 720
                // becomes a padding of 720 - (-80) = 800.
                if (heightDifference < 0) {
                    bottomBias = heightDifference;
                    heightDifference = 0;
                }

                // Layout passes fire often. Returning when the height is unchanged means adjustPan
                // is called only when the keyboard appears, hides or changes size.
                if (heightDifference == lastKeyboardHeight) return;

                lastKeyboardHeight = heightDifference;
                int paddingHeight = 0;
                if (heightDifference != 0) {
                    isShowSoft = true;
                    paddingHeight = heightDifference - bottomBias;
                } else {
                    isShowSoft = false;
                }

                // paddingHeight is 0 when the keyboard is hidden, which lets the host reset its
                // offset.
                if (commentImp != null) {
                    commentImp.adjustPan(paddingHeight);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * prepareText is set before the label is shown, so endRecord after a recording shows the
     * current prompt. Reply mode hides the toggle, leaving only voice input, and applies white
     * styling. The other branch restores the comment prompt, the attribute background and the
     * orange styling.
     */
    public void popReplay(boolean pop, String userName) {
        if (pop) {
            prepareText = "按住回复 " + userName;
            rvRecord.setShowText(prepareText, true, true);

            ivWrite.setVisibility(GONE);
            rvRecord.setAudioInputLayoutBg(R.drawable.login_btn_ok);
            rvRecord.setDrawableId(R.drawable.cvoice_icon_control_mic_white);
            rvRecord.setUploadLoading(R.drawable.anim_rotate_white);
            rvRecord.setTextColor(R.color.white);

        } else {
            prepareText = "按住 评论";
            rvRecord.setShowText(prepareText, false, true);

            ivWrite.setVisibility(VISIBLE);
            rvRecord.setAudioInputLayoutBg(audioBgDrawable);
            rvRecord.setDrawableId(R.drawable.record_icon_control_mic_orange);
            rvRecord.setUploadLoading(R.drawable.record_anim_rotate_nodata);
            rvRecord.setTextColor(R.color.record_followed_bg_color);
        }
    }

    /**
     * Host callbacks. adjustPan receives the keyboard padding in pixels, and onInputChange
     * receives the name of a TextAudioSwitchSource value, either to_text or to_audio.
     */
    public interface CommentImp {

        void sendMsg(String s);

        void recordFinish(int duration, String path);

        void recordError(int code);

        void adjustPan(int delt);

        void recordStart();

        void recordCancel(boolean isDurationShort);

        void onInputChange(String source);

        void mayCancel();

        void mayRecover();
    }

}
