/*
 * Voice-message bubble inflated from layout_voice_common, with an icon, a Lottie animation and a
 * duration label over a transition background. play and pause switch the icon, the animation's
 * visibility and running state, the text color and the background together. The playing flag makes
 * repeated calls to either one do nothing.
 */
package com.lorvidor.lazymelon.view;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalretor.android.jarvis.R;

public class VoiceView extends FrameLayout {

    private LottieAnimationView animView;
    private TextView timeText;
    private ImageView icon;

    private int duration;
    private boolean playing;

    private Context context;

    public VoiceView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceView(@NonNull Context context,
                     @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    private void initViews() {
        View view = inflate(context, R.layout.layout_voice_common, this);
        icon = view.findViewById(R.id.iv_voice_icon);
        animView = view.findViewById(R.id.lav_voice);
        timeText = view.findViewById(R.id.tv_voice_time);

        // play and pause cast the background to TransitionDrawable, so this resource must be one,
        // and replacing the background later makes them throw ClassCastException.
        setBackgroundResource(R.drawable.bg_voice);
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // For example, 12 is shown as 12''.
        String text = duration + "''";

        timeText.setText(text);
    }

    public int getDuration() {
        return duration;
    }

    public void play() {
        if (playing) {
            return;
        }
        // The 200 ms fade started here is undone at once by resetTransition in pause, with no
        // reverse fade.
        playing = true;
        ((TransitionDrawable)getBackground()).startTransition(200);

        icon.setImageResource(R.drawable.voice_pause);
        animView.setVisibility(VISIBLE);
        animView.playAnimation();
        timeText.setTextColor(context.getResources().getColor(R.color.white));
    }

    public void pause() {
        if (!playing) {
            return;
        }
        playing = false;

        ((TransitionDrawable)getBackground()).resetTransition();
        icon.setImageResource(R.drawable.voice_play);
        animView.cancelAnimation();
        // Hidden after cancelling so the stopped frame does not stay on screen next to the play
        // icon.
        animView.setVisibility(INVISIBLE);
        timeText.setTextColor(context.getResources().getColor(R.color.color_000000));
    }
}
