/*
 * Shows the total contribution ranking of a live room as a paged list. bind creates the adapter, a
 * header holding the top three and a load-more footer, then requests page 0. loadRank puts the
 * first three entries of the first non-empty page into the header and appends the rest, and later
 * pages, to the list. Paging stops when a page returns fewer than pageSize entries. Results,
 * including the user's own rank, are reported to the ContributeCallback. setScrollOption must be
 * called before bind, because bind hands that callback to the list; closing resets paging state
 * and cancels the pending request.
 */
package com.zalretor.live.widget.user.contribute;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.adapter.contribute.ContributeAdapter;
import com.zalretor.live.network.api.RoomApi;
import com.zalretor.live.network.entity.score.Rank;
import com.zalretor.live.network.entity.score.RoomRankRequest;
import com.zalretor.live.network.entity.score.RoomRankResponse;
import com.zalretor.live.widget.user.AudienceCardManager;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;

import java.util.List;

public class ToTalRankView extends LinearLayout {
    /**
     * False until the first non-empty page arrives; it decides whether a response fills the header
     * or only the list.
     */
    private boolean loaded = false;

    private TextView titleView;
    private ContributeRecyclerView rankList;
    private View closeView;
    private View headerView;

    /**
     * Overwritten by every request in doOnSubscribe, so closing cancels only the most recent one.
     */
    private Disposable requestDisposable;
    private int pageSize = 10;
    private int pageIndex = 0;
    /**
     * Set only on the first non-empty response, so onMoreShow compares the first page's size;
     * later pages end paging through the size check in the success handler.
     */
    private int lastPageCount = 0;
    private long liveId;
    private long anchorId;
    private CloseCallback closeCallback;
    private ContributeAdapter adapter;
    private RecyclerArrayAdapter.ItemView headerAdapter;

    private Context context;

    //滑动事件
    private ContributeCallback scrollCallback;

    /**
     * The one- and two-argument constructors delegate here, so the layout is inflated exactly once
     * per instance.
     */
    public ToTalRankView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ToTalRankView(Context context) {
        this(context, null);
    }

    public ToTalRankView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.live_total_rank_list, this);
        titleView = view.findViewById(R.id.tv_total_rank_title);
        rankList = view.findViewById(R.id.rv_total_rank_list);
        closeView = view.findViewById(R.id.v_close_total_rank);

        // Resetting loaded and pageIndex makes the next response take the first-page path again;
        // lastPageCount and the adapter's rows are left unchanged.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loaded = false;
                pageIndex = 0;
                if (closeCallback != null) {
                    closeCallback.closePage();
                }
                if (requestDisposable != null && !requestDisposable.isDisposed()) {
                    requestDisposable.dispose();
                }
            }
        });

        // The title is tied to the list position: it is visible only while the list rests at the
        // top.
        rankList.setHideTitle(new TitleVisibilityListener() {
            @Override
            public void hideTitle() {
                titleView.setVisibility(GONE);
            }

            @Override
            public void showTitle() {
                titleView.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Creates a fresh adapter on each call. Because setScrollOption on the list adds a listener
     * every time, repeated binds stack scroll listeners.
     */
    public void bind(Context context, long liveId, long anchorId) {
        this.context = context;
        this.anchorId = anchorId;
        this.liveId = liveId;

        this.rankList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        this.rankList.setScrollOption(scrollCallback);
        adapter = new ContributeAdapter(context, anchorId, liveId);
        adapter.setNotifyOnChange(true);
        this.rankList.setAdapter(adapter);
        adapter.setMore(R.layout.live_contribute_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // With pageSize 10, a first page of 10 loads page 1 next, while a first page of 7
                // stops paging at once.
                if (lastPageCount >= pageSize) {
                    pageIndex++;
                    loadRank(pageIndex);
                } else {
                    adapter.stopMore();
                }
            }

            @Override
            public void onMoreClick() {
            }
        });
        adapter.setNoMore(R.layout.live_contribute_nomore);
        // The error view is shown only for a failed page 0, so retrying page 0 matches pageIndex
        // at that point.
        rankList.getErrorView().setOnClickListener(v -> onErrorClick(v));

        TextView emptyView = rankList.getEmptyView().findViewById(R.id.tv_empty_info);
        if (AudienceCardManager.getInstance().getWifiLiveAllowed()) {
            emptyView.setText("暂时还没有哦~");
        }
        // The header view is created by the adapter when it lays out the header, so headerView
        // stays null until then and showTopThree fills nothing if the first page arrives earlier.
        headerAdapter = new RecyclerArrayAdapter.ItemView() {
            @Override
            public View onCreateView(ViewGroup parent) {
                headerView = LayoutInflater.from(getContext()).inflate(R.layout.live_total_rank_header, parent, false);
                return headerView;
            }

            @Override
            public void onBindView(View headerView) {
            }
        };
        adapter.addHeader(headerAdapter);
        loadRank(pageIndex);
    }

    private void onErrorClick(View v) {
        loadRank(0);
    }

    public void loadRank(int index) {
        Speedy.get().appendObservalApi(RoomApi.class)
                .getRoomRank(new Gson().toJson(new RoomRankRequest("total", liveId, anchorId, index, pageSize)))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        requestDisposable = disposable;
                    }
                })
                .map(new Function<RealRsp<RoomRankResponse>, RoomRankResponse>() {
                    @Override
                    public RoomRankResponse apply(RealRsp<RoomRankResponse> rsp) throws Exception {
                        // A null envelope is turned into an error so that it reaches the error
                        // consumer. In RxJava 2, a null data value returned from map also fails,
                        // with a NullPointerException, and takes the same path.
                        if (rsp == null) {
                            throw new IllegalArgumentException("data error");
                        }
                        return rsp.data;
                    }
                })
                .compose(SchedulerTransformer.mainThread())
                .subscribe(new Consumer<RoomRankResponse>() {
                    @Override
                    public void accept(RoomRankResponse rsp) throws Exception {
                        if (rsp.getRank_data() != null && rsp.getRank_data().size() > 0) {
                            // On the first page, for example 10 entries, three go to the header
                            // and seven to the list; with three or fewer entries, nothing is added
                            // to the list.
                            if (!loaded) {
                                loaded = true;
                                lastPageCount = rsp.getRank_data().size();
                                showTopThree(rsp.getRank_data());
                                if (rsp.getRank_data().size() > 3) {
                                    adapter.addAll(rsp.getRank_data().subList(3, rsp.getRank_data().size()));
                                }
                            } else {
                                adapter.addAll(rsp.getRank_data());
                            }

                            // A short page means the server has no more entries, so the load-more
                            // footer is replaced by the no-more view.
                            if (rsp.getRank_data().size() < pageSize) {
                                adapter.stopMore();
                            }
                        } else {
                            // An empty first page shows the empty view, while an empty later page
                            // only ends paging.
                            if (pageIndex == 0) {
                                rankList.showEmpty();
                            } else {
                                adapter.stopMore();
                            }
                        }
                        // Called after every successful page, not only the first, each time
                        // passing the user's own rank from that response.
                        if (scrollCallback != null) {
                            scrollCallback.onRankLoaded("total", rsp.getUser_rank());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        V8Log.logDebug("LM", "error");
                        // A failed later page undoes the increment from onMoreShow, so the next
                        // load-more retries the same index; for example, a failure at page 2 sets
                        // pageIndex back to 1, and the next load-more asks for page 2 again.
                        if (pageIndex == 0) {
                            rankList.showError();
                        } else {
                            pageIndex--;
                        }
                        if (scrollCallback != null) {
                            scrollCallback.onRankLoaded("total", null);
                        }
                    }
                });
    }

    /**
     * Expects a non-empty list, which the caller ensures. One entry fills the first slot only, two
     * fill the first and second slots, and three or more fill all three; unused slots are left as
     * the layout defines them.
     */
    private void showTopThree(List<Rank> list) {
        if (headerView != null) {
            Rank first = list.get(0);
            RankItemView firstItem = new RankItemView();
            firstItem.bind(context, first, liveId, anchorId);
            firstItem.bindViews(headerView, R.id.tv_contribute_first, R.id.tv_name_first, R.id.iv_head_first, R.id.starview_first, R.id.rl_level_first, R.id.tv_level_first, R.id.tv_norank_tip_first);
            if (list.size() > 1 && list.size() <= 2) {
                Rank second = list.get(1);
                RankItemView secondItem = new RankItemView();
                secondItem.bind(context, second, liveId, anchorId);
                secondItem.bindViews(headerView, R.id.tv_contribute_second, R.id.tv_name_second, R.id.iv_head_second, R.id.starview_second, R.id.rl_level_second, R.id.tv_level_second, R.id.tv_norank_tip_second);
            } else if (list.size() > 2) {
                Rank second = list.get(1);
                RankItemView secondItem = new RankItemView();
                secondItem.bind(context, second, liveId, anchorId);
                secondItem.bindViews(headerView, R.id.tv_contribute_second, R.id.tv_name_second, R.id.iv_head_second, R.id.starview_second, R.id.rl_level_second, R.id.tv_level_second, R.id.tv_norank_tip_second);
                Rank third = list.get(2);
                RankItemView thirdItem = new RankItemView();
                thirdItem.bind(context, third, liveId, anchorId);
                thirdItem.bindViews(headerView, R.id.tv_contribute_third, R.id.tv_name_third, R.id.iv_head_third, R.id.starview_third, R.id.rl_level_third, R.id.tv_level_third, R.id.tv_norank_tip_third);
            }
        }
    }

    public void setCloseCallback(CloseCallback callback) {
        this.closeCallback = callback;
    }

    public void setScrollOption(ContributeCallback callback) {
        this.scrollCallback = callback;
    }

    /**
     * Tells the owner that the user pressed close, after paging state has been reset.
     */
    public interface CloseCallback {
        void closePage();
    }

    /**
     * Lets the list toggle this view's title when scrolling stops.
     */
    public interface TitleVisibilityListener {
        void hideTitle();

        void showTitle();
    }
}
