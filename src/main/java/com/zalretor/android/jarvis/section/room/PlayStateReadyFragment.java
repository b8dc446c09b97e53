/*
 * Runs a three-step countdown before the round on a rounded button. Every 1200 ms the label shows
 * 3, 2 and then 1, each with a countdown sound, and then the start text with ready.mp3. When the
 * sound started at 1 finishes, the round audio from the AudioResponse passed to setData plays. The
 * ticker is created in onResume and disposed in onPause, but the count lives in a field, so a
 * pause mid-countdown resumes from the remaining value rather than restarting.
 */
package com.zalretor.android.jarvis.section.room;

import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.audio.PlayStateListener;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.jarvis.utils.AudioUtils;
import com.zalretor.android.lib.jarvis.api.AudioResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PlayStateReadyFragment extends PlayStateFragment {


    private TextView tvReady;
    /**
     * Decremented once per tick and never reset, so after the start tick it goes negative and
     * later ticks change nothing.
     */
    int countDown = 3;
    private Disposable disposable;
    private AudioResponse audioResponse;

    /**
     * Null or unset data leaves the countdown silent after tick 1, because onComplete checks for
     * null before playing.
     */
    public void setData(AudioResponse data) {
        this.audioResponse = data;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_ready;
    }

    @Override
    protected void LazyLoad() {

    }

    /**
     * Rounds the blue_button bitmap with a corner radius of GlideUtils.dip2Px(30) and uses it as
     * the wave container background.
     */
    @Override
    public void initData() {
        super.initData();
        tvReady = rootView.findViewById(R.id.tv_ready_state);
        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.blue_button));
        roundedDrawable.getPaint().setAntiAlias(true);
        roundedDrawable.setCornerRadius(GlideUtils.dip2Px(30));
        rootView.findViewById(R.id.wave_container).setBackground(roundedDrawable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // interval emits its first value after one full period, so 3 appears 1.2 s after resume, 2
        // at 2.4 s, 1 at 3.6 s and the start text at 4.8 s; the last observeOn delivers every tick
        // on the main thread, where the TextView may be touched.
        disposable = Observable.interval(1200, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (countDown == 0) {
                            tvReady.setTextSize(GlideUtils.dip2Px(8));
                            tvReady.setText("游戏开始");
                            AudioUtils.playAudio("ready.mp3");
                        } else if (countDown > 0 ){
                            tvReady.setText(String.valueOf(countDown));
                            // Copies the count because the field is decremented before the sound
                            // ends, and onComplete must see the number that was shown when the
                            // sound started.
                            final int tick = countDown;
                            AudioUtils.playAudio("countdown.mp3", new PlayStateListener() {
                                @Override
                                public void onPlay() {

                                }

                                @Override
                                public void onBuffer() {

                                }

                                @Override
                                public void onVideoSizeChanged(int width, int height) {

                                }

                                @Override
                                public void onSeekComplete(long seekCount) {

                                }

                                @Override
                                public boolean onError() {
                                    return false;
                                }

                                @Override
                                public void onComplete() {
                                    try {
                                        // Only the sound started at 1 chains into the round audio;
                                        // any exception while reading the response, for example
                                        // from a null getData(), is caught and printed.
                                        if (tick == 1 && audioResponse != null) {
                                            AudioUtils.playAudio(audioResponse.getData().getAudio());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // Decrementing after the branch gives the sequence 3, 2, 1, 0 across the
                        // first four ticks.
                        countDown --;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field lets the next onResume build a fresh subscription.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

}
