/*
 * Hosts a room: first a match screen while players gather, then the game screen, both in one
 * container. RoomManager is the presenter and calls back through RoomManager.Action. The activity
 * forwards most of those calls to PlayGameFragment and sends countdown and member updates to
 * RoomMatchFragment. currentFragment records which screen is shown and is switched by
 * updateUIState when the game starts. Leaving goes through cancelMatch, which calls the presenter
 * and then performs the default back action; game and live audio are muted while the activity is
 * stopped.
 */
package com.zalretor.android.jarvis.section.room;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.RoomManager;
import com.zalretor.android.jarvis.audio.PlayerSingleton;
import com.zalretor.android.jarvis.base.BaseActivity;
import com.zalretor.android.jarvis.utils.ToastUtil;
import com.zalretor.android.lib.jarvis.agora.LiveManager;
import com.zalretor.android.lib.jarvis.api.AllWrongResponse;
import com.zalretor.android.lib.jarvis.api.AnswerResponse;
import com.zalretor.android.lib.jarvis.api.AudioResponse;
import com.zalretor.android.lib.jarvis.api.ChatResponse;
import com.zalretor.android.lib.jarvis.api.GetMicResponse;
import com.zalretor.android.lib.jarvis.api.QuestionResponse;
import com.zalretor.android.lib.jarvis.api.RoomResponse;
import com.zalretor.android.lib.jarvis.api.UserBean;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayActivity extends BaseActivity<RoomManager> implements RoomManager.Action {

    private RoomMatchFragment roomMatchFragment;
    private Fragment currentFragment;
    private PlayGameFragment playGameFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        // The view is attached before fetchData, so presenter callbacks have a target from the
        // first response.
        mPresenter.attachView(this);

        roomMatchFragment = new RoomMatchFragment();
        playGameFragment = new PlayGameFragment();
        // Both fragments go in the same container. roomMatchFragment is added last, so it is drawn
        // on top until updateUIState replaces the container with the game fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_play_container, playGameFragment)
                .add(R.id.fl_play_container, roomMatchFragment)
                .commit();

        currentFragment = roomMatchFragment;

        fetchData();
    }

    private void fetchData() {
        mPresenter.fetchRoomInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure loading room info shows a toast and closes the activity;
                        // success needs no action here.
                        ToastUtil.showNormalToast("啊哦，服务器出现了问题，请重试");
                        finish();
                    }
                });
    }

    @Override
    protected RoomManager createPresenter() {
        return new RoomManager();
    }

    @Override
    public void showFirst(RoomResponse response,
                          QuestionResponse.RoundDataBean quiz, AudioResponse audioResponse) {
        playGameFragment.showFirst(response, quiz);
    }

    @Override
    public void hideStart() {
        playGameFragment.hideStart();
    }

    @Override
    public void surprise() {
        playGameFragment.surprise();
    }

    @Override
    public void bingo() {
        playGameFragment.bingo();
    }

    @Override
    public void timeoutEnd() {
        playGameFragment.timeoutEnd();
    }

    @Override
    public void countDown(int time) {
        // Countdown ticks only go to the match screen.
        roomMatchFragment.updateCountdown(time);
    }

    @Override
    public void matchTimeout() {
        // Observable.just(0) observed on the main thread puts the toast on the UI thread,
        // whichever thread calls matchTimeout.
        Observable.just(0)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        ToastUtil.showNormalToast("匹配房间失败，请重试");
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void newQuiz(QuestionResponse.RoundDataBean quiz) {
        playGameFragment.showQuiz(quiz);
    }

    public boolean onKeyDown(int keyCode) {
        // Only the two volume keys are handled. Returning true makes onKeyDown(int, KeyEvent)
        // consume the event instead of passing it to super.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }

        this.voiceKeyDown(keyCode);

        return true;
    }

    public void voiceKeyDown(int keyCode) {
        AudioManager audioManager = (AudioManager) getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        boolean down = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        boolean up = keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (down || up) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Each press moves the music volume one step and clamps it to 0..max; for example, 0
            // pressed down stays 0 and max pressed up stays max.
            if (down) {
                volume -= 1;
                if (volume < 0) {
                    volume = 0;
                }
            } else {
                volume += 1;
                if (volume > max) {
                    volume = max;
                }
            }

            setProgress(volume);

            // Flag 1 is AudioManager.FLAG_SHOW_UI, so the music change shows the system volume
            // panel. The same index is then written without flags to the voice call stream.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 1);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volume, 0);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Switches screens when the presenter reports a started game while the match screen is
        // still current, for example on returning to the activity.
        if (mPresenter.isGameStart() && currentFragment instanceof RoomMatchFragment) {
            updateUIState();
        }
    }

    @Override
    public void volume(int volume) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unmutes the player and, when a live session is running, the remote audio. The local mic
        // goes back to LiveManager's own muted state rather than simply on.
        PlayerSingleton.getInstance().mute(false);
        if (LiveManager.getInstance().isLiving()) {
            LiveManager.getInstance().muteAllRemoteAudioStreams(false);
            LiveManager.getInstance().muteLocalAudioStream(LiveManager.getInstance().isMuted());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirror of onStart: while the activity is not visible, game audio, remote streams and the
        // local mic are all muted.
        PlayerSingleton.getInstance().mute(true);
        if (LiveManager.getInstance().isLiving()) {
            LiveManager.getInstance().muteAllRemoteAudioStreams(true);
            LiveManager.getInstance().muteLocalAudioStream(true);
        }
    }

    @Override
    public void gameOver() {
        // finish only schedules the activity's end, so the fragment can still be told about game
        // over afterwards; onDestroy then runs cancelMatch.
        finish();
        playGameFragment.gameOver();
    }

    @Override
    public void showComment(ChatResponse.ChatBean item) {
        playGameFragment.showComment(item);
    }

    @Override
    public void allWrong(AllWrongResponse response) {
        playGameFragment.allWrong(response);
    }

    @Override
    public void showRight(AnswerResponse response) {
        playGameFragment.showRight(response);
    }

    @Override
    public void showWinner(AnswerResponse response) {
        playGameFragment.showWinner(response);
    }

    @Override
    public void showFailed(AnswerResponse response) {
        playGameFragment.showFailed(response);
    }

    @Override
    public void stopRecording() {
        playGameFragment.stopRecording();
    }

    @Override
    public void gameStart() {
        // The switch to the game screen waits one second and then runs on the main thread; errors
        // are only printed.
        addDisposable(
                Observable.just(0)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        updateUIState();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                })
        );


    }

    private void updateUIState() {
        // replace removes roomMatchFragment from the container. commitAllowingStateLoss lets the
        // switch run even after the activity state has been saved, for example when the delayed
        // call from gameStart lands after onStop.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_play_container, playGameFragment)
                .commitAllowingStateLoss();
        // After this, newMember stops updating the match screen, and back press shows the exit
        // dialog.
        currentFragment = playGameFragment;
        playGameFragment.gameStart();
        ToastUtil.vibrate();
    }

    @Override
    public void newMember(List<UserBean> members) {
        // Member lists go to the match screen only while it is current; during the game,
        // updatePlayMember updates the game screen.
        if (currentFragment == roomMatchFragment) {
            roomMatchFragment.updateUserInfo(members);
        }
    }

    @Override
    public void updatePlayMember(List<UserBean> list) {
        playGameFragment.updateMembers(list);
    }

    @Override
    public void micPrepared(QuestionResponse.RoundDataBean quiz) {
        playGameFragment.micPrepared(quiz);
    }

    @Override
    public void getMic(GetMicResponse response) {
        playGameFragment.getMic(response);
    }

    @Override
    public void timeout() {
        playGameFragment.timeout();
    }

    @Override
    public void startRecording(GetMicResponse response) {
        playGameFragment.startRecording(response);
    }

    @Override
    public void waitResult() {
        playGameFragment.waitResult();
    }

    @Override
    public void error() {

    }

    public void sendChat(String msg) {
        mPresenter.sendChat(msg);
    }

    @Override
    public void onBackPressed() {
        // During a game, back press first asks for confirmation; on the match screen it cancels
        // right away.
        if (currentFragment instanceof PlayGameFragment) {
            final BackpressFragment backpressFragment = new BackpressFragment();
            backpressFragment.setPopCallback(new BackpressFragment.PopCallback() {
                // yes only closes the dialog and keeps the player in the game.
                @Override
                public void yes() {
                    // 知道了
                    backpressFragment.dismiss();
                }

                // no closes the dialog and leaves the game through cancelMatch.
                @Override
                public void no() {
                    // 退出游戏
                    backpressFragment.dismiss();
                    cancelMatch();
                }
            });
            backpressFragment.show(getSupportFragmentManager());
        } else {
            cancelMatch();
        }
    }

    @Override
    protected void onDestroy() {
        // cancelMatch runs on every path that destroys the activity, including finish from
        // gameOver or from a failed fetchData.
        cancelMatch();
        super.onDestroy();
    }

    private void cancelMatch() {
        mPresenter.cancelMatch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<RoomResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onSuccess(RoomResponse roomResponse) {
                        // The default back action runs once the presenter's cancelMatch finishes,
                        // whether it succeeds or fails, so a failed cancel still leaves the
                        // screen.
                        PlayActivity.super.onBackPressed();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        PlayActivity.super.onBackPressed();
                    }
                });
    }

    public void answerNow() {
        mPresenter.answerNow();
    }

    /**
     * Opened by LiveUserListAdapter when a user row is tapped.
     */
    public void popUserDialog(UserBean user) {
        UserInfoFragment fragment = new UserInfoFragment();
        fragment.setData(user);
        fragment.show(getSupportFragmentManager());
    }
}
