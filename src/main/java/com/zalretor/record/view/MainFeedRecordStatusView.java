/*
 * Status panel for recording that switches between two child layouts: one for the status hint,
 * elapsed time and volume image, the other for an icon with text in the too-short and
 * release-to-cancel states. updateStatus only stores volume, duration and remaining seconds and
 * schedules a message 100 ms later. handleWeakMessage then redraws from those fields. showTooShort
 * and reset drop pending messages, so a late redraw cannot overwrite those states.
 */
package com.zalretor.record.view;

import android.content.Context;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.zalretor.android.jarvis.R;

public class MainFeedRecordStatusView extends LinearLayout implements WeakHandler.WeakMessageListener{

    private View rootView;
    private LinearLayout recordLayout;
    private LinearLayout shortLayout;
    private TextView statusText;
    private TextView shortText;
    private View shortIcon;
    private TextView timeText;
    private View volumeView;

    private double duration;
    private int volume;
    private int remainSeconds;

    /**
     * Created with this view as listener, so its messages arrive in handleWeakMessage.
     */
    private WeakHandler handler;

    public MainFeedRecordStatusView(Context context) {
        super(context);
        initView(context);
    }

    public MainFeedRecordStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MainFeedRecordStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        handler = new WeakHandler(this);
        rootView = LayoutInflater.from(context).inflate(R.layout.record_view_mainfeed_record, this);
        recordLayout = rootView.findViewById(R.id.ll_record_layout);
        shortLayout = rootView.findViewById(R.id.ll_record_short_layout);
        statusText = rootView.findViewById(R.id.tv_status_info);
        shortIcon = rootView.findViewById(R.id.view_short);
        timeText = rootView.findViewById(R.id.tv_record_time);
        volumeView = rootView.findViewById(R.id.v_audio_volume);
        shortText = rootView.findViewById(R.id.tv_short_text);
    }

    public void setVolume(int value) {
        if (volumeView == null) {
            return;
        }
        // Maps volume to one of seven images in steps of 10 from 40 upward. For example, 55 falls
        // in [50,60) and picks image 3. Negative values and values of 90 or more both reach the
        // final else and get image 7.
        if (value >= 0 && value < 40) {
            volumeView.setBackgroundResource(R.drawable.record_icon_tips_recording_voice_horizontal_1);
        } else if (value >= 40 && value < 50) {
            volumeView.setBackgroundResource(R.drawable.record_icon_tips_recording_voice_horizontal_2);
        } else if (value >= 50 && value < 60) {
            volumeView.setBackgroundResource(R.drawable.record_icon_tips_recording_voice_horizontal_3);
        } else if (value >= 60 && value < 70) {
            volumeView.setBackgroundResource(R.drawable.record_icon_tips_recording_voice_horizontal_4);
        } else if (value >= 70 && value < 80) {
            volumeView.setBackgroundResource(R.drawable.record_icon_tips_recording_voice_horizontal_5);
        } else if (value >= 80 && value < 90) {
            volumeView.setBackgroundResource(R.drawable.record_icon_tips_recording_voice_horizontal_6);
        } else {
            volumeView.setBackgroundResource(R.drawable.record_icon_tips_recording_voice_horizontal_7);
        }
    }

    public void showSlideToCancel() {
        shortLayout.setVisibility(GONE);
        recordLayout.setVisibility(VISIBLE);
        timeText.setText("");
        statusText.setText("手指上划，取消发送");
    }

    public void updateStatus(int volume, double duration, int remainSeconds) {
        this.volume = volume;
        this.duration = duration;
        this.remainSeconds = remainSeconds;
        // Each call queues its own message without removing earlier ones, so there is one redraw
        // per update, each using the newest stored values.
        handler.sendMessageDelayed(handler.obtainMessage(), 100);
    }

    public void showTooShort() {
        shortLayout.setVisibility(VISIBLE);
        recordLayout.setVisibility(GONE);
        shortIcon.setBackgroundResource(R.drawable.record_icon_tips_short_exclamation);
        shortText.setText("录音时间太短");
        shortText.setBackgroundResource(0);
        timeText.setText("");

        // Clears pending redraws so a queued handleWeakMessage cannot rewrite the time text after
        // it was blanked here.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Unlike showTooShort, pending redraws are kept here, so status and time keep updating in the
     * hidden record layout.
     */
    public void showReleaseToCancel() {
        shortLayout.setVisibility(VISIBLE);
        recordLayout.setVisibility(GONE);

        shortIcon.setBackgroundResource(R.drawable.record_icon_tips_cancel);
        shortText.setText("松开手指，取消发送");
        shortText.setBackgroundResource(R.drawable.record_bg_audio_red_view);
    }

    public void showIdle() {
        shortLayout.setVisibility(GONE);
        recordLayout.setVisibility(VISIBLE);
    }

    public void reset() {
        shortLayout.setVisibility(GONE);
        recordLayout.setVisibility(GONE);
        timeText.setText("");
        statusText.setText("手指上划，取消发送");

        // Drops queued redraws so stale values are not drawn after the panel is hidden.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleWeakMessage(Message msg) {
        setVolume(volume);
        // A nonzero remainSeconds replaces the status text with a countdown. Otherwise the status
        // text is left as it was and only the time changes.
        if (remainSeconds != 0) {
            statusText.setText("还可以录" + remainSeconds + "秒");
            // The cast truncates, so a duration of 3.9 shows as 3.
            timeText.setText((int) duration + "\"");
        } else {
            // Durations under one second show 0. Longer ones are truncated, so 2.7 shows 2.
            if (duration < 1.0) {
                timeText.setText("0\"");
            } else {
                timeText.setText((int) duration + "\"");
            }
        }
    }
}
