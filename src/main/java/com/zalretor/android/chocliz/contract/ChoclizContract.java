/*
 * Pairs the presenter and the view for a scrolling list of Chocliz items. Presenter methods take
 * user and playback events such as item clicks, long presses, completion, loading the next item
 * and paging. View methods let the presenter push new ChoclizBox data, pause, resume, insert or
 * delete items, scroll, and show failure, empty or no-more states. setPresenter, inherited from
 * IView, links a view to its presenter.
 */
package com.zalretor.android.chocliz.contract;

import android.support.annotation.NonNull;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.repo.data.model.ChoclizBox;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

public interface ChoclizContract {

  //============================= ChoclizPresenter =============================
  interface ChoclizPresenter extends IPresenter {

    void attach(VideoData data);

    void onItemClick(int position, @NonNull Chocliz item);

    void onComplete(@NonNull Chocliz complete);

    void onLongClick(int position, @NonNull Chocliz error);

    /**
     * 加载下一个cohcliz
     */
    void nextChocliz(@NonNull Chocliz item);

    void loadMore();

    void reset();
  }

  //============================= ChoclizView =============================
  interface ChoclizView extends IView<ChoclizPresenter> {

    /**
     * Data reaches the view one ChoclizBox at a time rather than as single Chocliz items.
     */
    void appendData(@NonNull ChoclizBox item);

    void error(@NonNull Chocliz error, String reason);

    void onComplete(@NonNull Chocliz complete);

    void pauseChocliz(@NonNull Chocliz pause);

    void resumeChocliz(@NonNull Chocliz resume);

    void insertChocliz(@NonNull Chocliz item, boolean prepared);

    /**
     * 删除正在播放的视频流
     */
    void deleteCurrentPlayingChocliz();

    void reset(boolean delete);

    void smoothToPosition(int position);

    void showRequestFail();

    void showEmpty();

    /**
     * true mutes playback and false unmutes it.
     */
    void muteVideo(boolean isMute);

    void showNoMore();

    void onLongClick(int position, @NonNull Chocliz longPress);

    void onItemClick(int position, @NonNull Chocliz item);

    void updateChoclizTime(@NonNull Chocliz status, int time);

    void fireNext(Chocliz status);
  }
}
