/*
 * Shows one contribution rank list as a paged list, built from arguments that newInstance packs
 * into a Bundle. Loading is lazy and happens once per view: lazyLoadData reads the arguments, sets
 * up the list and adapter, and requests page 0. Reaching the load-more footer requests the next
 * page only after a full page has arrived. requestRank runs the request on an io thread and
 * appends results on the main thread, and each response or failure is reported to the optional
 * rankListener. Destroying the view resets page and loaded, so the next view starts over.
 */
package com.zalretor.live.business.contribute.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.adapter.contribute.ContributeAdapter;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.score.RoomRankRequest;
import com.zalretor.live.network.entity.score.RoomRankResponse;
import com.zalretor.live.widget.user.AudienceCardManager;
import com.zalretor.live.widget.user.contribute.ContributeCallback;
import com.zalretor.live.widget.user.contribute.ContributeRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * 贡献榜
 */
public class ContributeFragment extends BaseFragment {

    private long roomId;
    private long showId;
    private String type;
    /**
     * Copied from AudienceCardManager's wifi-live flag; when it is true, the empty view's text is
     * replaced.
     */
    private boolean showEmptyHint;
    private Context context;
    private ContributeRecyclerView rankList;
    /**
     * Zero-based page last asked for by paging; the result handlers compare it with 0 to tell a
     * first load from a load-more.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Starts false and becomes true only on a successful response while page is 0, so load-more
     * stays off until the first page arrives.
     */
    private boolean hasMore = false;
    private ContributeAdapter adapter;
    /**
     * Guards lazyLoadData so that setup runs only once, until resetState clears the flag.
     */
    private boolean loaded = false;
    private ContributeCallback rankListener;

    /**
     * The values go into the fragment arguments under the same keys that lazyLoadData reads back.
     */
    public static ContributeFragment newInstance(String type, long roomId, long showId) {
        Bundle bundle = new Bundle();
        bundle.putString("type_key", type);
        bundle.putLong("room_id_key", roomId);
        bundle.putLong("show_id_key", showId);
        ContributeFragment instance = new ContributeFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * setupRankList passes the listener to setScrollOption, so it must be set before setup runs
     * for scrolling to reach it; the result handlers read the field again on every response.
     */
    public void setRankListener(ContributeCallback callback) {
        this.rankListener = callback;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.live_rank_list;
    }

    @Override
    protected void lazyLoadData() {

        if (loaded) {
            return;
        }
        loaded = true;

        Bundle bundle = getArguments();
        this.roomId = bundle.getLong("room_id_key");
        this.showId = bundle.getLong("show_id_key");
        final String type = bundle.getString("type_key");
        this.type = type;

        showEmptyHint = AudienceCardManager.getInstance().getWifiLiveAllowed();

        setupRankList(type);
    }

    /**
     * Builds the adapter and wires the load-more footer, the no-more footer and the error retry,
     * then requests the current page, which is 0 after a reset.
     */
    private void setupRankList(final String type) {
        context = getActivity();
        adapter = new ContributeAdapter(context, showId, roomId);

        rankList = (ContributeRecyclerView)rootView.findViewById(R.id.rv_rank_list);
        rankList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rankList.setScrollOption(rankListener);
        rankList.setAdapter(adapter);
        adapter.setMore(R.layout.live_contribute_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {

                // Asks for the next page only after a first page has arrived and the adapter holds
                // at least pageSize rows; with pageSize 20 and 13 rows, the footer is stopped
                // instead.
                if (hasMore && adapter.getAllData() != null && adapter.getAllData().size() >= pageSize) {
                    page += 1;
                    requestRank(page, type);
                } else {
                    adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {

            }
        });
        adapter.setNoMore(R.layout.live_contribute_nomore);
        rankList.getErrorView().setOnClickListener(v -> onErrorRetry(type, v));


        // The layout's own empty text is kept unless showEmptyHint is true.
        TextView errorTv = (TextView)rankList.getEmptyView().findViewById(R.id.tv_live_hall_error);
        if (showEmptyHint) {
            errorTv.setText("暂时还没有哦~");
        }

        requestRank(page, type);
    }

    /**
     * Always retries page 0. The error view is shown only when page is 0, so the request matches
     * the page field.
     */
    private void onErrorRetry(String type, View v) {

        requestRank(0, type);
    }

    /**
     * requestedPage is the page sent to the server. The result handlers check the field page, not
     * requestedPage.
     */
    public void requestRank(final int requestedPage, final String type) {
        // The subscription is given to addDisposable as soon as it starts. map turns a null
        // wrapper or null data into an error, so the error consumer runs instead of the success
        // one.
        Speedy.get().appendObservalApi(RoomApi.class)
                .getRoomRank(new Gson().toJson(new RoomRankRequest(type, roomId, showId, requestedPage, pageSize)))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }
                })
                .map(new Function<RealRsp<RoomRankResponse>, RoomRankResponse>() {
                    @Override
                    public RoomRankResponse apply(RealRsp<RoomRankResponse> realRsp) throws Exception {
                        if (realRsp == null || realRsp.data == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return realRsp.data;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomRankResponse>() {
                    @Override
                    public void accept(RoomRankResponse roomRankResponse) throws Exception {

                        // A successful first page turns on paging for later load-more triggers.
                        if (page == 0) {
                            hasMore = true;
                        }

                        if (roomRankResponse.getRank_data() != null && roomRankResponse.getRank_data().size() > 0) {
                            adapter.addAll(roomRankResponse.getRank_data());
                            // A page shorter than pageSize, e.g. 7 of 20 rows, means there are no
                            // more pages, so the footer stops.
                            if (roomRankResponse.getRank_data().size() < pageSize) {
                                adapter.stopMore();
                            }
                        } else {
                            // An empty first page shows the empty view; an empty later page only
                            // stops load-more.
                            if (page == 0) {
                                rankList.showEmpty();
                            } else {
                                adapter.stopMore();
                            }
                        }

                        if (rankListener != null) {
                            rankListener.onRankLoaded(type, roomRankResponse.getUser_rank());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        V8Log.logDebug("LM", "error");
                        // A failed first page shows the error view. A failed later page moves page
                        // back, e.g. from 3 to 2, so the next load-more asks for page 3 again.
                        if (page == 0) {
                            rankList.showError();
                        } else {
                            page -= 1;
                        }

                        if (rankListener != null) {
                            // A null rank tells the listener that the load failed.
                            rankListener.onRankLoaded(type, null);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetState();
    }

    /**
     * Called from onDestroyView. Clearing loaded lets lazyLoadData rebuild the list for the next
     * view, and page 0 makes that view start from the first page; hasMore keeps its value.
     */
    public void resetState() {
        context = null;
        page = 0;
        loaded = false;
    }
}
