package com.zalretor.android.chocliz.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.chocliz.contract.ChoclizContract;
import com.zalretor.android.chocliz.ijk.FakeChoclizPlayer;
import com.zalretor.android.chocliz.ijk.IFakeCallback;
import com.zalretor.android.chocliz.presenter.ChoclizPresenter;
import com.zalretor.android.chocliz.repo.ChoclizRepo;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.repo.data.model.ChoclizBox;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.comment.view.ReportPopWindow;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The audio bullet comments of one video, played one after another: the avatar of the one
 * playing and how many there are. A tap pauses or plays, a long press reports the one playing;
 * the host mutes its video while one plays (AudioPlayCallback).
 */
public class ChoclizFragment extends Fragment implements ChoclizContract.ChoclizView, IFakeCallback {

    /** The screen that shows the record button, lit while a comment may be recorded. */
    public interface ChoclizCallback {
        void highlightRecord(boolean highlight);
    }

    /** A cross-fade that also fades the avatar in over the one before it. */
    public static class ChozlizDrawableCrossFadeFactory extends DrawableCrossFadeFactory {
        protected ChozlizDrawableCrossFadeFactory(int duration) {
            super(duration, true);
        }

        public static class Builder {
            private final int duration;

            public Builder(int duration) {
                this.duration = duration;
            }

            public ChozlizDrawableCrossFadeFactory build() {
                return new ChozlizDrawableCrossFadeFactory(duration);
            }
        }
    }

    protected final List<Chocliz> choclizList = new ArrayList<>();
    protected int playingPosition = -1;
    protected boolean playing;
    private int total;
    private ChoclizContract.ChoclizPresenter presenter;
    private AudioPlayCallback audioPlayCallback;
    private VideoData videoData;
    private ImageView userIcon;
    private TextView voiceCount;

    public static ChoclizFragment newInstance() {
        return new ChoclizFragment();
    }

    public void setAudioPlayCallback(AudioPlayCallback audioPlayCallback) {
        this.audioPlayCallback = audioPlayCallback;
    }

    public ChoclizFragment() {
        // The host may attach a video before the fragment's transaction has run.
        new ChoclizPresenter(this, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chocliz, container, false);
        userIcon = root.findViewById(R.id.choc_user_icon);
        voiceCount = root.findViewById(R.id.tv_voice_count);
        root.setOnClickListener(v -> {
            if (playing) {
                pauseChocliz();
            } else if (playingPosition >= 0) {
                resumeCurrentPauseChocliz();
            } else {
                autoPlayFromFirst();
            }
        });
        root.setOnLongClickListener(v -> {
            Chocliz current = current();
            if (current != null && getActivity() != null) {
                new ReportPopWindow(getActivity()).showWindow(v, current.comment_id, 1, 15);
            }
            return true;
        });
        showCount();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (audioPlayCallback != null) {
            audioPlayCallback.attachTargetView(view);
        }
    }

    public void attach(VideoData videoData) {
        this.videoData = videoData;
        presenter.attach(videoData);
    }

    public void lifecycleShow(String called) {
        FakeChoclizPlayer.get().attachStatusMachine(this);
        showChoclizConstain();
    }

    public void lifecycleHide(String called) {
        pauseChocliz();
    }

    public void showChoclizConstain() {
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    public boolean isPlayingAudio() {
        return playing;
    }

    public void autoPlayFromFirst() {
        if (!choclizList.isEmpty()) {
            play(0);
        }
    }

    public void pauseChocliz() {
        Chocliz current = current();
        if (current != null && playing) {
            pauseChocliz(current);
        }
    }

    public void resumeCurrentPauseChocliz() {
        Chocliz current = current();
        if (current != null && !playing) {
            resumeChocliz(current);
        }
    }

    private Chocliz current() {
        return playingPosition >= 0 && playingPosition < choclizList.size() ? choclizList.get(playingPosition) : null;
    }

    private void play(int position) {
        playingPosition = position;
        final Chocliz chocliz = choclizList.get(position);
        playing = true;
        if (userIcon != null) {
            ImageLoader2.with(this).load(chocliz.user_icon).placeholder(R.drawable.v8_author_avatar_default).circleCrop().into(userIcon);
        }
        muteVideo(true);
        if (chocliz == FakeChoclizPlayer.get().getCurrentChocliz()) {
            FakeChoclizPlayer.get().playBullet(chocliz);
            return;
        }
        ChoclizRepo.get().downloadAudio(chocliz).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    chocliz.localPath = path;
                    if (playing && chocliz == current()) {
                        FakeChoclizPlayer.get().loadBullet(chocliz);
                    }
                }, e -> {
                    if (chocliz == current()) {
                        error(chocliz, e.getMessage());
                    }
                });
        if (position + 6 >= choclizList.size() && total > choclizList.size()) {
            presenter.loadMore();
        }
    }

    private void showCount() {
        if (voiceCount != null) {
            voiceCount.setText(total > 99 ? "99+" : total > 0 ? total + "条" : "");
        }
    }

    @Override
    public void setPresenter(@NonNull ChoclizContract.ChoclizPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void appendData(@NonNull ChoclizBox item) {
        if (videoData == null || item.cid != videoData.getVid()) {
            return;
        }
        total = item.total;
        if (item.comments != null) {
            choclizList.addAll(item.comments);
        }
        showCount();
    }

    @Override
    public void error(@NonNull Chocliz error, String reason) {
        error.extra = "error";
        playing = false;
        muteVideo(false);
        Toaster.show("播放失败,请稍后重试~");
    }

    @Override
    public void onComplete(@NonNull Chocliz complete) {
    }

    @Override
    public void pauseChocliz(@NonNull Chocliz pause) {
        playing = false;
        if (pause == FakeChoclizPlayer.get().getCurrentChocliz()) {
            FakeChoclizPlayer.get().pauseBullet(pause);
        }
        muteVideo(false);
    }

    @Override
    public void resumeChocliz(@NonNull Chocliz resume) {
        int position = choclizList.indexOf(resume);
        if (position >= 0) {
            play(position);
        }
    }

    @Override
    public void insertChocliz(@NonNull Chocliz item, boolean prepared) {
        int position = playingPosition + 1;
        choclizList.add(position, item);
        total++;
        showCount();
        play(position);
    }

    @Override
    public void deleteCurrentPlayingChocliz() {
        Chocliz current = current();
        if (current != null) {
            pauseChocliz(current);
            choclizList.remove(playingPosition);
            playingPosition--;
            total--;
            showCount();
        }
    }

    @Override
    public void reset(boolean delete) {
        if (delete) {
            FakeChoclizPlayer.get().unloadBulletFroce();
        }
        choclizList.clear();
        playingPosition = -1;
        playing = false;
        total = 0;
        presenter.reset();
        showCount();
    }

    @Override
    public void smoothToPosition(int position) {
    }

    @Override
    public void showRequestFail() {
        showCount();
    }

    @Override
    public void showEmpty() {
        showCount();
    }

    @Override
    public void muteVideo(boolean isMute) {
        if (audioPlayCallback != null) {
            if (isMute) {
                audioPlayCallback.setVideoMute(true);
            } else {
                audioPlayCallback.setVideoUnMute();
            }
        }
    }

    @Override
    public void showNoMore() {
    }

    @Override
    public void onLongClick(int position, @NonNull Chocliz longPress) {
    }

    @Override
    public void onItemClick(int position, @NonNull Chocliz item) {
    }

    @Override
    public void updateChoclizTime(@NonNull Chocliz status, int time) {
    }

    @Override
    public void fireNext(Chocliz status) {
        if (playingPosition + 1 < choclizList.size()) {
            play(playingPosition + 1);
        } else {
            playing = false;
            muteVideo(false);
        }
    }

    @Override
    public void onError(Chocliz error) {
        if (error != null && error == current()) {
            error(error, "player");
        }
    }

    @Override
    public void onPlayComplete(Chocliz complete) {
        if (complete != null && complete == current() && playing) {
            presenter.onComplete(complete);
        }
    }

    @Override
    public void onPrepared(Chocliz prepared) {
        if (prepared != null && prepared == current() && playing) {
            FakeChoclizPlayer.get().playBullet(prepared);
        }
    }
}
