/*
 * Drives the on-screen recording indicator: it looks up seven child views in the given layout,
 * switches them between a recording layout and a cancel layout, and updates the countdown text and
 * volume image. As a Touch listener it is registered on the gesture detector, which tells it when
 * a long press starts, ends or slides into the cancel zone. It vibrates at the start of a long
 * press and once more when the final countdown begins. showShortNotice needs attachRecorder to
 * have been called, since it hands control back to the recorder.
 */
package com.zalretor.android.lib.audio.record;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.ServiceFetcher;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.audio.AudioInterface;

import java.util.Locale;

/**
 * 录音指示器
 */
public class AudioIndicator implements AudioContract.Touch {

    private Vibrator vibrator;
    private View indicatorView;
    private String singleTapText;
    private AudioRecorder audioRecorder;
    private final IndicatorHolder indicatorHolder;
    private AudioContract.Record record;
    private AudioRecordViewGestureDetector recordViewGestureDetector;

    /**
     * Guards the final-countdown vibration so it fires once per long press; pressLongStart clears
     * it.
     */
    private boolean isShock = false;

    public AudioIndicator(View indicatorView) {
        this.indicatorView = indicatorView;
        this.indicatorHolder = new IndicatorHolder();
        // Throws IllegalArgumentException from checkResId when the layout lacks any of the seven
        // required ids.
        initIndicator();
        vibrator = (Vibrator) ServiceFetcher.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Gives showShortNotice the recorder it notifies when the notice ends.
     */
    public void attachRecorder(AudioRecorder recorder) {
        this.audioRecorder = recorder;
    }

    /**
     * Registers this indicator with the detector together with the optional checker the detector
     * consults on every touch event.
     */
    public void attachRecordView(AudioRecordViewGestureDetector recordGestureView, Audio.ICheckCanRecord checker) {
        this.recordViewGestureDetector = recordGestureView;
        recordViewGestureDetector.setIndicatorTouch(this, checker);
    }

    void setSingleTapText(String tips) {
        singleTapText = tips;
    }

    protected void initIndicator() {
        indicatorHolder.record_bg = indicatorView.findViewById(R.id.feed_audio_record_bg);
        indicatorHolder.record_mic = indicatorView.findViewById(R.id.feed_audio_record_mic);
        indicatorHolder.record_volume = indicatorView.findViewById(R.id.feed_audio_record_volume);
        indicatorHolder.record_notice = indicatorView.findViewById(R.id.feed_audio_record_notice);
        indicatorHolder.record_count_time = indicatorView.findViewById(R.id.feed_audio_record_count_time);
        indicatorHolder.record_cancel_tip = indicatorView.findViewById(R.id.feed_audio_record_cancel_tip);
        indicatorHolder.record_count_down_tip = indicatorView.findViewById(R.id.feed_audio_record_count_down_tip);
        checkResId();
    }

    private void checkResId() {
        if (indicatorHolder.record_bg == null ||
                indicatorHolder.record_mic == null ||
                indicatorHolder.record_volume == null ||
                indicatorHolder.record_notice == null ||
                indicatorHolder.record_count_time == null ||
                indicatorHolder.record_cancel_tip == null ||
                indicatorHolder.record_count_down_tip == null
                ) {
            throw new IllegalArgumentException("Indicator View must include index id !");
        }
    }

    /**
     * Resets to the recording layout and default texts even when hiding, so the next time the
     * indicator appears it does not carry over the cancel or short-notice state.
     */
    public void showIndicatorView(boolean show) {
        indicatorView.setVisibility(show ? View.VISIBLE : View.GONE);
        showRecordIndicator();
        indicatorHolder.record_count_down_tip.setText(R.string.base_audio_record_cancel_tip);
        indicatorHolder.record_count_time.setText("");
        indicatorHolder.record_notice.setImageResource(R.drawable.cvoice_icon_tips_cancel);
    }

    private void showCancelIndicator() {
        indicatorHolder.record_count_time.setVisibility(View.INVISIBLE);
        indicatorHolder.record_count_down_tip.setVisibility(View.INVISIBLE);
        indicatorHolder.record_volume.setVisibility(View.INVISIBLE);
        indicatorHolder.record_mic.setVisibility(View.INVISIBLE);

        indicatorHolder.record_notice.setVisibility(View.VISIBLE);
        indicatorHolder.record_cancel_tip.setVisibility(View.VISIBLE);
        indicatorHolder.record_cancel_tip.setText(R.string.base_audio_record_cancel_tip1);
    }

    private void showRecordIndicator() {
        indicatorHolder.record_count_time.setVisibility(View.VISIBLE);
        indicatorHolder.record_volume.setVisibility(View.VISIBLE);
        indicatorHolder.record_mic.setVisibility(View.VISIBLE);
        indicatorHolder.record_count_down_tip.setVisibility(View.VISIBLE);

        indicatorHolder.record_notice.setVisibility(View.INVISIBLE);
        indicatorHolder.record_cancel_tip.setVisibility(View.INVISIBLE);
    }

    /**
     * Whole seconds are truncated, so 2500 ms gives a count of 2, and anything under 1000 ms gives
     * 0 and leaves the text unchanged.
     */
    public void refreshCountTime(int millisUntilFinished) {
        int timeCount = millisUntilFinished / 1000;
        if (timeCount < 1) return;
        indicatorHolder.record_count_time.setText(String.format(Locale.ENGLISH,
                "",
                timeCount
        ));
    }

    public void refreshFinalCountTime(int millisUntilFinished) {
        // For 55000 ms the count is 60 - 55 = 5; the tip stays hidden while the cancel notice is
        // visible so it does not show over the cancel layout.
        int timeCount = 60 - millisUntilFinished / 1000;
        indicatorHolder.record_count_down_tip.setText(indicatorView.getContext().getString(R.string.base_audio_record_count_down_time_tip, timeCount + ""));
        indicatorHolder.record_count_down_tip.setVisibility(indicatorHolder.record_notice.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        if (!isShock) {
            isShock = true;
            doShock(100);
        }
    }

    /**
     * Reuses showIndicatorView to make the indicator visible, then replaces the recording layout
     * with the short-recording warning and notifies the recorder; audioRecorder must have been set
     * through attachRecorder.
     */
    public void showShortNotice() {
        showIndicatorView(true);

        indicatorHolder.record_count_time.setVisibility(View.INVISIBLE);
        indicatorHolder.record_cancel_tip.setVisibility(View.INVISIBLE);
        indicatorHolder.record_volume.setVisibility(View.INVISIBLE);
        indicatorHolder.record_mic.setVisibility(View.INVISIBLE);

        indicatorHolder.record_notice.setVisibility(View.VISIBLE);
        indicatorHolder.record_notice.setImageResource(R.drawable.cvoice_icon_tips_short_exclamation);
        indicatorHolder.record_count_down_tip.setVisibility(View.VISIBLE);
        indicatorHolder.record_count_down_tip.setText(R.string.base_audio_record_too_short_tip);

        audioRecorder.callNoticeEnd();
    }

    public void setShowIndicatorText(String text) {
        indicatorHolder.record_count_down_tip.setText(text);
    }

    private void doShock(int duration) {
        vibrator.vibrate(duration);
    }


    /**
     * Maps volume to one of seven images: 0 to 39 gives the first, each following band of ten
     * steps up one, and any other value gives the seventh; for example 65 selects the fourth.
     */
    public void refreshAudioVolumeWave(int volume) {
        if (indicatorHolder.record_volume != null) {
            if (volume >= 0 && volume < 40) {
                indicatorHolder.record_volume.setBackgroundResource(R.drawable.cvoice_icon_tips_recording_voice_horizontal_1);
            } else if (volume >= 40 && volume < 50) {
                indicatorHolder.record_volume.setBackgroundResource(R.drawable.cvoice_icon_tips_recording_voice_horizontal_2);
            } else if (volume >= 50 && volume < 60) {
                indicatorHolder.record_volume.setBackgroundResource(R.drawable.cvoice_icon_tips_recording_voice_horizontal_3);
            } else if (volume >= 60 && volume < 70) {
                indicatorHolder.record_volume.setBackgroundResource(R.drawable.cvoice_icon_tips_recording_voice_horizontal_4);
            } else if (volume >= 70 && volume < 80) {
                indicatorHolder.record_volume.setBackgroundResource(R.drawable.cvoice_icon_tips_recording_voice_horizontal_5);
            } else if (volume >= 80 && volume < 90) {
                indicatorHolder.record_volume.setBackgroundResource(R.drawable.cvoice_icon_tips_recording_voice_horizontal_6);
            } else {
                indicatorHolder.record_volume.setBackgroundResource(R.drawable.cvoice_icon_tips_recording_voice_horizontal_7);
            }
        }
    }


    @Override
    public void pressStart() {

    }

    @Override
    public void pressLongStart() {
        // Vibrates before the permission check, so the user feels the long press even when
        // recording cannot start, but the indicator is shown only with permission granted.
        isShock = false;
        doShock(100);
        if (AudioPermissionUtil.noAudioPermission(indicatorView.getContext())) {
            return;
        }
        showIndicatorView(true);

    }

    /**
     * Normal finish, overtime finish and cancel all hide the indicator the same way.
     */
    @Override
    public void pressLongFinish() {
        showIndicatorView(false);
    }

    @Override
    public void pressLongOverTimeFinish() {
        showIndicatorView(false);
    }

    @Override
    public void pressSingleTapFinish() {
        // The message comes from the hosting context when it implements AudioInterface.
        if (indicatorView.getContext() instanceof AudioInterface) {
            AudioInterface audioInterface = (AudioInterface) indicatorView.getContext();
            Toaster.show(indicatorView.getContext(), audioInterface.getSingleTabToast());
        } else {
            Toaster.show(indicatorView.getContext(), "");
        }

    }

    @Override
    public void pressCancel() {
        showIndicatorView(false);

    }

    @Override
    public void maybeCancel() {
        showCancelIndicator();
    }

    @Override
    public void maybeRecover() {
        showRecordIndicator();

    }


    /**
     * Caches the child views found in initIndicator; checkResId ensures none is null after
     * construction.
     */
    static class IndicatorHolder {
        View record_bg;
        ImageView record_mic;
        ImageView record_volume;
        ImageView record_notice;
        TextView record_count_time;
        TextView record_cancel_tip;
        TextView record_count_down_tip;
    }

}
