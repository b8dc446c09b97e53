package com.zalretor.live.widget.comment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.audio.record.Audio;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.live_msg.Comment;
import com.zalretor.record.a.RecordActionListener;
import com.zalretor.record.view.MainFeedRecordStatusView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The room's comment bar: a text danmu (sent to the room, then shown in the list), the gift and
 * share entries, and the hold-to-talk button for voice danmu with its paid/normal switch.
 */
public class CommentView extends FrameLayout {

    private final TextView inputHint;
    private final View inputLayout;
    private final EditText input;
    private final LiveRecordView recordView;
    private final CheckBox paidSwitch;
    private final TextView priceText;
    private CommentCallback callback;
    private MainFeedRecordStatusView recordStatusView;
    private Audio.ICheckCanRecord canRecordChecker;
    private View recordIndicator;
    private View recordWave;
    private long roomId;
    private int mineLevel;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public CommentView(Context context) {
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.live_comment_view, this);
        inputHint = findViewById(R.id.tv_comment_hint);
        inputLayout = findViewById(R.id.ll_comment_input);
        input = findViewById(R.id.et_comment);
        recordView = findViewById(R.id.rv_comment_record);
        paidSwitch = findViewById(R.id.cb_paid_audio);
        priceText = findViewById(R.id.tv_paid_price);
        inputHint.setOnClickListener(v -> showInput());
        findViewById(R.id.tv_comment_send).setOnClickListener(v -> send());
        findViewById(R.id.iv_comment_gift).setOnClickListener(v -> {
            if (callback != null) {
                callback.onGiftEntryClick();
            }
        });
        findViewById(R.id.iv_comment_share).setOnClickListener(v -> {
            if (callback != null) {
                callback.onShareClick();
            }
        });
        paidSwitch.setOnClickListener(v -> {
            if (callback != null) {
                callback.onPaidToggle(paidSwitch.isChecked());
            }
        });
        recordView.setOnTouchListener((v, event) -> event.getAction() == MotionEvent.ACTION_DOWN
                && canRecordChecker != null && !canRecordChecker.isCanRecord(true));
        recordView.setListener(new RecordActions());
        recordView.setAudioFinishRecorderListener((seconds, path) -> {
            showRecording(false);
            if (callback != null) {
                callback.onRecordFinished(recordView, seconds, path);
            }
        });
    }

    public void setCommentCallback(CommentCallback callback) {
        this.callback = callback;
    }

    public void setAudioFeatureEnable(boolean enable) {
        recordView.setVisibility(enable ? VISIBLE : GONE);
        paidSwitch.setVisibility(enable ? VISIBLE : GONE);
        priceText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRecordStatusView(MainFeedRecordStatusView recordStatusView) {
        this.recordStatusView = recordStatusView;
    }

    /** Shows the price of the chosen voice danmu: paid costs priceHigh, normal priceLow. */
    public void setPaidAudio(boolean paid, int priceHigh, int priceLow) {
        paidSwitch.setChecked(paid);
        priceText.setText(String.valueOf(paid ? priceHigh : priceLow));
    }

    public LiveRecordView getRecordView() {
        return recordView;
    }

    public void setiCheckCanRecord(Audio.ICheckCanRecord checker) {
        this.canRecordChecker = checker;
    }

    public void setMineLevel(int level) {
        this.mineLevel = level;
    }

    /** The room danmu go to, and the views shown while recording. */
    public void bindRecordViews(long roomId, View indicator, View wave) {
        this.roomId = roomId;
        this.recordIndicator = indicator;
        this.recordWave = wave;
    }

    public void showInput() {
        inputHint.setVisibility(GONE);
        inputLayout.setVisibility(VISIBLE);
        input.requestFocus();
        imm().showSoftInput(input, 0);
        if (callback != null) {
            callback.onInputVisibilityChanged(true);
        }
    }

    public void hideInput() {
        if (inputLayout.getVisibility() != VISIBLE) {
            return;
        }
        imm().hideSoftInputFromWindow(input.getWindowToken(), 0);
        inputLayout.setVisibility(GONE);
        inputHint.setVisibility(VISIBLE);
        if (callback != null) {
            callback.onInputVisibilityChanged(false);
        }
    }

    private void send() {
        final String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toaster.show(getContext(), "输入内容不能为空");
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("room_id", roomId);
        data.addProperty("text", text);
        disposables.add(Speedy.get().appendObservalApi(RoomApi.class).sendDanmu(data.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    if (rsp == null || !"A0000".equals(rsp.code)) {
                        Toaster.show(getContext(), rsp != null && rsp.msg != null ? rsp.msg : "发送失败");
                        return;
                    }
                    input.setText("");
                    if (rsp.data != null && rsp.data.getLevel() != null && rsp.data.getLevel().getVal() != mineLevel) {
                        mineLevel = rsp.data.getLevel().getVal();
                        if (callback != null) {
                            callback.onLevelChanged(mineLevel);
                        }
                    }
                    Comment comment = new Comment();
                    comment.setType("live_danmu");
                    comment.setText(text);
                    comment.setLevel(mineLevel);
                    comment.setName(UserInfoManager.getNickName(getContext()));
                    String uid = UserInfoManager.getUserId(getContext());
                    comment.setUid(TextUtils.isEmpty(uid) ? 0 : Long.parseLong(uid));
                    if (callback != null) {
                        callback.onCommentSent(comment);
                    }
                }, error -> Toaster.show(getContext(), "发送失败")));
    }

    @Override
    protected void onDetachedFromWindow() {
        disposables.clear();
        super.onDetachedFromWindow();
    }

    private void showRecording(boolean recording) {
        int visibility = recording ? VISIBLE : GONE;
        if (recordIndicator != null) {
            recordIndicator.setVisibility(visibility);
        }
        if (recordWave != null) {
            recordWave.setVisibility(visibility);
        }
        if (recordStatusView != null) {
            recordStatusView.setVisibility(visibility);
            recordStatusView.showIdle();
        }
    }

    private InputMethodManager imm() {
        return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Feeds the recording's state to the status view and the screen. */
    private class RecordActions implements RecordActionListener {

        @Override
        public void startRecording() {
            showRecording(true);
            if (callback != null) {
                callback.onRecordStart(recordView);
            }
        }

        @Override
        public void stopRecording() {
        }

        @Override
        public void onRecording(int volume, double duration, int remainSeconds) {
            if (recordStatusView != null) {
                recordStatusView.updateStatus(volume, duration, remainSeconds);
            }
        }

        @Override
        public void cancel(boolean tooShort) {
            showRecording(false);
            if (callback != null) {
                callback.onRecordCancel(tooShort);
            }
        }

        @Override
        public void pullToCancel() {
            if (recordStatusView != null) {
                recordStatusView.showReleaseToCancel();
            }
        }

        @Override
        public void pullToRestore() {
            if (recordStatusView != null) {
                recordStatusView.showSlideToCancel();
            }
        }
    }
}
