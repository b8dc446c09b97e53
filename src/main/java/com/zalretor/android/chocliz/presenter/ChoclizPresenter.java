package com.zalretor.android.chocliz.presenter;

import android.support.annotation.NonNull;

import com.zalretor.android.chocliz.contract.ChoclizContract;
import com.zalretor.android.chocliz.repo.ChoclizRepo;
import com.zalretor.android.chocliz.repo.data.model.Chocliz;
import com.zalretor.android.chocliz.repo.data.model.ChoclizBox;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * Loads a video's audio bullet comments page by page into its view, and hands the view's item
 * events back to it. A page that comes back after reset or for another video is dropped.
 */
public class ChoclizPresenter implements ChoclizContract.ChoclizPresenter {
    private static final int PAGE = 20;

    private final ChoclizContract.ChoclizView view;
    private final ChoclizRepo repo;
    private VideoData videoData;
    private int loaded;
    private boolean loading;
    private boolean noMore;
    private int generation;

    public ChoclizPresenter(ChoclizContract.ChoclizView view, ChoclizRepo repo) {
        this.view = view;
        this.repo = repo != null ? repo : ChoclizRepo.get();
        view.setPresenter(this);
    }

    @Override
    public void attach(VideoData data) {
        if (data == null) {
            return;
        }
        videoData = data;
        loaded = 0;
        noMore = false;
        loading = false;
        load();
    }

    @Override
    public void loadMore() {
        if (videoData != null && !noMore) {
            load();
        }
    }

    private void load() {
        if (loading) {
            return;
        }
        loading = true;
        final int current = ++generation;
        final long vid = videoData.getVid();
        repo.loadChocliz(vid, loaded, PAGE, new RspCall<RealRsp<ChoclizBox>>(ChoclizBox.class) {
            @Override
            public void onReturn(RealRsp<ChoclizBox> rsp) {
                if (current != generation) {
                    return;
                }
                loading = false;
                ChoclizBox box = rsp.data;
                if (box == null) {
                    view.showRequestFail();
                    return;
                }
                int size = box.comments == null ? 0 : box.comments.size();
                loaded += size;
                if (size == 0 || loaded >= box.total) {
                    noMore = true;
                }
                if (box.cid == 0) {
                    box.cid = vid;
                }
                view.appendData(box);
                if (box.total == 0) {
                    view.showEmpty();
                } else if (noMore) {
                    view.showNoMore();
                }
            }

            @Override
            public void onError(Throwable t) {
                if (current != generation) {
                    return;
                }
                loading = false;
                view.showRequestFail();
            }
        });
    }

    @Override
    public void onItemClick(int position, @NonNull Chocliz item) {
        view.onItemClick(position, item);
    }

    @Override
    public void onComplete(@NonNull Chocliz complete) {
        view.onComplete(complete);
        view.fireNext(complete);
    }

    @Override
    public void onLongClick(int position, @NonNull Chocliz item) {
        view.onLongClick(position, item);
    }

    @Override
    public void nextChocliz(@NonNull Chocliz item) {
        view.fireNext(item);
    }

    @Override
    public void reset() {
        generation++;
        loading = false;
        loaded = 0;
        noMore = false;
    }
}
