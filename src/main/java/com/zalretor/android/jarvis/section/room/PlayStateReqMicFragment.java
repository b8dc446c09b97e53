/*
 * Shows the mic-request phase: the round's coin reward, a countdown label, a RoundProgress ring
 * and a looping hint animation. setData must run before initData, which reads the round bean
 * without a null check to fill in the reward and the starting count. Each onResume starts the ring
 * from the remaining count and starts a one-second ticker. onPause stops the ticker and hides a
 * running hint.
 */
package com.zalretor.android.jarvis.section.room;

import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.widget.RoundProgress;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PlayStateReqMicFragment extends PlayStateFragment {

    private QuestionResponse.RoundDataBean roundDataBean;
    private TextView tvCountDown;
    private Disposable disposable;
    /**
     * Copied from the bean once in initData and not reset on resume, so a paused countdown
     * continues where it stopped.
     */
    private int countDown;
    private TextView tvReward;
    private RoundProgress round;
    private LottieAnimationView animationView;

    public void setData(QuestionResponse.RoundDataBean data) {
        this.roundDataBean = data;
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_req_mic;
    }

    @Override
    protected void LazyLoad() {

    }

    @Override
    public void initData() {
        super.initData();
        tvCountDown = rootView.findViewById(R.id.tv_rob_countdown);
        tvReward = rootView.findViewById(R.id.tv_rob_get_reward);
        round = rootView.findViewById(R.id.round);
        animationView = rootView.findViewById(R.id.lav_req_mic_hint);
        animationView.setAnimation("dblclick_favorite_white.json");
        animationView.loop(true);
        tvReward.setText(String.valueOf(roundDataBean.getCoin()));
        countDown = roundDataBean.getCount_down();
    }

    @Override
    public void onResume() {
        super.onResume();
        round.endTime(countDown);
        disposable = Observable.interval(1000, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Decrementing first means a count_down of 10 shows 9 on the first tick,
                        // one second after resume, and 0 on the tenth; later ticks go negative and
                        // return without touching the label.
                        countDown --;
                        if (countDown < 0) {
                            return;
                        }
                        // aLong is the tick index counted from 0, so 3 is the fourth tick, about
                        // four seconds after resume, when a hint that is still playing is stopped
                        // and hidden.
                        if (aLong == 3 && animationView.isAnimating()) {
                            animationView.cancelAnimation();
                            animationView.setVisibility(View.INVISIBLE);
                        }
                        // Appends the ” mark after the number.
                        tvCountDown.setText(String.valueOf(countDown) + "”");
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
        // The hint plays only for round values below 2; later rounds keep it hidden.
        if (roundDataBean.getRound() < 2) {
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        } else {
            animationView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The field is not nulled here; the next onResume overwrites it with a new subscription.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (animationView.isAnimating()) {
            animationView.cancelAnimation();
            animationView.setVisibility(View.INVISIBLE);
        }
    }
}
