/*
 * Shows the answering panel for whoever holds the mic: the holder's avatar, their name or a
 * prompt, a wave line driven by live audio volume, and a bar counting down the answer time.
 * setData must supply a GetMicResponse before onResume reads it. Each onResume starts a 100 ms
 * timer and registers a volume listener with LiveManager; onPause disposes of the timer and
 * removes the listener, so both run only while the panel is resumed.
 */
package com.zalretor.android.jarvis.section.room;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.image.GlideUtils;
import com.zalretor.android.jarvis.login.UserManager;
import com.zalretor.android.jarvis.widget.WaveLineView;
import com.zalretor.android.lib.jarvis.agora.LiveEventHandler;
import com.zalretor.android.lib.jarvis.agora.LiveManager;
import com.zalretor.android.lib.jarvis.api.GetMicResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class PlayStateAnswerFragment extends PlayStateFragment {


    private WaveLineView mLineview;
    private GetMicResponse getMicResponse;
    /**
     * Wall-clock bounds of the answer window in milliseconds, both set in onResume.
     */
    private long startTime;
    private long endTime;
    private TextView tvQuizName;
    AudioProgressView mVProgress;
    /**
     * Progress ticker; set back to null once it is disposed of in onPause.
     */
    private Disposable disposable;
    ImageView mIvVoiceHead;
    private View ivAnswerNow;
    private View view;
    RelativeLayout mWaveContainer;
    FrameLayout mFlAudioHavadata;
    /**
     * Listener registered with LiveManager in onResume; of its callbacks, only onAudioVolume does
     * anything.
     */
    private LiveEventHandler liveEventHandler;


    public PlayStateAnswerFragment() {
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fgm_play_state_quiz_answer;
    }

    public void setData(GetMicResponse getMicResponse) {
        this.getMicResponse = getMicResponse;
    }

    @Override
    public void initData() {
        super.initData();

            mWaveContainer = (RelativeLayout) rootView.findViewById(R.id.wave_container);
        mLineview = (WaveLineView) rootView.findViewById(R.id.wave);
        mLineview.setSensibility(28);
        mIvVoiceHead = (ImageView) rootView.findViewById(R.id.iv_voice_head);
        mVProgress = (AudioProgressView) rootView.findViewById(R.id.v_progress);
        tvQuizName = (TextView) rootView.findViewById(R.id.tv_quiz_name);


        ivAnswerNow = rootView.findViewById(R.id.iv_answer_now);
        // Forwards the tap to PlayActivity.answerNow when the view's context is that activity;
        // otherwise the tap does nothing. onResume shows the button only to the mic holder.
        ivAnswerNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                if (context instanceof PlayActivity) {
                    ((PlayActivity) context).answerNow();
                }

            }
        });


        // Placeholder total, replaced in onResume by the answer time in milliseconds.
        mVProgress.setmTotalProgress(100);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLineview.onResume();
        startTime = System.currentTimeMillis();
        // The countdown arrives in seconds and is turned into milliseconds: 15 becomes 15000.
        int time = getMicResponse.getData().getAnswer_count_down() * 1000;
        long uid = getMicResponse.getData().getUser().getUid();
        // The local user is the mic holder when the uids match.
        boolean me = UserManager.get().getGameUserInfo().uid ==uid;
        ivAnswerNow.setVisibility(me ? View.VISIBLE : View.GONE);
        // The holder sees a fixed prompt; everyone else sees the holder's screen name.
        tvQuizName.setText(me ?"语音已开启,请您回答" : getMicResponse.getData().getUser().getScreen_name());
        // For example, a start of 1,000,000 plus 15000 gives an end of 1,015,000.
        endTime = startTime + time;
        // The bar's total is the answer time, and the bar starts from 0.
        mVProgress.setmTotalProgress(time);
        mVProgress.setProgress(0);
        GlideUtils.loadAvatar(mIvVoiceHead, getMicResponse.getData().getUser());


        // Every 100 ms sets the bar to the milliseconds left, e.g. 6000 of 15000. The value is
        // recomputed from the clock, so a late tick cannot drift. Once nothing is left, the last
        // positive value stays.
        disposable = Observable.interval(100, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        long now = System.currentTimeMillis();
                        long left = endTime - now;
                        if(left > 0)
                        mVProgress.setProgress(left);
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

        liveEventHandler = new LiveEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

            }

            @Override
            public void onUserJoined(int uid, int elapsed) {

            }

            @Override
            public void onUserOffline(int uid, int reason) {

            }

            @Override
            public void onConnectionLost() {

            }

            @Override
            public void onAudioVolume(int volume) {
                // Live volume levels drive the wave line's amplitude.
                mLineview.setVolume(volume);
            }

            @Override
            public void onError(int err) {

            }

            @Override
            public void onConnectionInterrupted() {

            }

            @Override
            public void onStreamMessage(int uid, int streamId, byte[] data) {

            }

            @Override
            public void onStreamMessageError(int uid, int streamId, int code, int missed, int cached) {

            }
        };
        LiveManager.getInstance().registerListener(liveEventHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLineview.onPause();
        if (liveEventHandler != null) {
            LiveManager.getInstance().removeListener(liveEventHandler);
        }

        // Disposed of and cleared, so the next onResume starts a fresh ticker.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    protected void LazyLoad() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Frees the wave view when the view is destroyed; onPause has already paused it.
        mLineview.release();
    }
}
