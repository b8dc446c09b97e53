/*
 * Shows the user's collected videos in a two-column staggered grid and pages them from the server
 * 15 at a time, using the last item's operation time as the cursor. A scroll listener asks for the
 * next page when scrolling stops at the last item after a downward scroll. The loading flag
 * prevents overlapping requests. A VideoData whose vid is -1, appended to the list, marks the end
 * so paging stops. An IdListEvent arriving through EventBus removes the listed vids from the same
 * list; the subscription lasts from onCreate to onDestroy.
 */
package com.lorvidor.lazymelon;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.adapter.FavoriteVideoAdapter;
import com.lorvidor.lazymelon.eventbus.IdListEvent;
import com.lorvidor.lazymelon.network.collect.CollectedVideoGetReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.util.StaggeredDividerItemDecoration;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CollectedPreviewActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    /**
     * This list is handed to the adapter through setData. All later reads and edits go through
     * adapter.getData().
     */
    private List<VideoData> videos;
    private StaggeredGridLayoutManager layoutManager;
    private FavoriteVideoAdapter adapter;

    /**
     * Set to true when a request starts and back to false on response or error. While true, both
     * scroll-triggered loads and IdListEvent removals are skipped.
     */
    private boolean loading = false;
    /**
     * Records the direction of the most recent scroll delta. Only a downward last scroll allows a
     * load at the bottom.
     */
    boolean scrolledDown = false;

    private void initViews() {
        recyclerView = findViewById(R.id.my_scroll_view);
        emptyView = findViewById(R.id.layout_video_collected_empty);
        loadingView = findViewById(R.id.layout_video_loading);
        videos = new ArrayList<>();
        recyclerView.setHasFixedSize(false);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the layout manager from moving items around to fill column gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StaggeredDividerItemDecoration(this, 5));
        adapter = new FavoriteVideoAdapter(this);
        adapter.setData(videos);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                StaggeredGridLayoutManager lm = (StaggeredGridLayoutManager) recyclerView
                        .getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each span reports its own last visible position, and the columns end at
                    // different items, so the largest one is the true last item. For example,
                    // spans [8, 9] give 9; with 10 items, 9 equals getItemCount() - 1 and the next
                    // page loads.
                    int[] lastVisiblePositions = lm.findLastVisibleItemPositions(
                            new int[lm.getSpanCount()]);
                    int lastVisibleItemPosition = findMaxPosition(lastVisiblePositions);
                    if (lastVisibleItemPosition == lm.getItemCount() - 1) {
                        //加载更多
                        if (scrolledDown && !loading) {
                            loadCollectedVideos();
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A positive dy means scrolling down. A zero or upward delta clears the flag, so
                // pulling back up at the bottom never loads.
                if (dy > 0) {
                    scrolledDown = true;
                } else {
                    scrolledDown = false;
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_video);
        initViews();
        loadCollectedVideos();
        EventBus.getDefault().register(this);
    }

    private void loadCollectedVideos() {
        loading = true;
        List<VideoData> list = adapter.getData();
        CollectedVideoGetReq req;
        if (list != null && !list.isEmpty()) {
            // If the end marker is already the last entry, the server has run out of items, so no
            // request is sent and loading is reset.
            if (list.get(list.size() - 1).getVid() == -1L) {
                // no more data
                loading = false;
                return;
            }
            // The next page is keyed on the last real item's operation time with a page size of
            // 15. The first page, in the else branch, sends no cursor.
            long timestamp = list.get(list.size() - 1).getOperationTime();
            req = new CollectedVideoGetReq(15L, timestamp);
        } else {
            req = new CollectedVideoGetReq(15L);
        }
        String body = new Gson().toJson(req);
        Pip pip = MainApplication.getInstance().getPipClient();
        pip.asyncRequest(pip.getApi().getCollectedVideos(body), new RspCall(VideoData[].class) {
            @Override
            public void onReturn(Object o) {
                handleResponse((RealRsp<VideoData[]>) o);
            }

            public void handleResponse(RealRsp<VideoData[]> rsp) {
                loadingView.setVisibility(View.GONE);
                VideoData[] data = rsp.data;
                // An empty page shows the empty view only when nothing has loaded yet. Otherwise
                // it appends an end marker and notifies a single insertion, so the bottom stops
                // triggering loads.
                if (data == null || data.length == 0) {
                    if (adapter.getData().isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        VideoData endMarker = new VideoData();
                        endMarker.setVid(-1L);
                        adapter.getData().add(endMarker);
                        adapter.notifyItemInserted(adapter.getData().size() - 1);
                    }
                } else {
                    List<VideoData> newList = toVideoList(data);
                    // A short first page, for example 7 items, gets an end marker right away. A
                    // short later page gets none, so the following request comes back empty and
                    // adds the marker at that point.
                    if (adapter.getData().size() == 0 && data.length < 15) {
                        VideoData endMarker = new VideoData();
                        endMarker.setVid(-1L);
                        newList.add(endMarker);
                    }
                    adapter.addData(newList);
                }
                loading = false;
            }

            @Override
            public void onError(Throwable error) {
                // Clearing loading on error lets the next scroll to the bottom try the same page
                // again.
                loadingView.setVisibility(View.GONE);
                loading = false;
            }
        });
    }

    /**
     * Copies the array into a growable ArrayList, since an end marker may be appended to it
     * afterwards.
     */
    private List<VideoData> toVideoList(VideoData[] data) {
        List<VideoData> list = new ArrayList<>();
        for (int i = 0; i < data.length; ++i) {
            list.add(i, data[i]);
        }
        return list;
    }

    /**
     * Takes a View so it can serve as a click handler; it just finishes the screen.
     */
    public void backOff(View view) {
        this.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectPreviewEventMainThread(IdListEvent event) {
        // The event is ignored if its id list is empty or a page is still loading. It is not
        // queued for later.
        if (event.ids != null && event.ids.size() > 0) {
            if (!loading) {
                List<VideoData> list = adapter.getData();
                List<Long> ids = event.ids;
                // remove deleted vids
                int remove = 0;
                // A single pass in which each item is compared against every id and removed at
                // most once. The loop stops as soon as the count of removals equals the count of
                // ids. For example, ids [5, 9] on vids [3, 5, 7, 9, 11] remove 5 and 9, and 11 is
                // never checked.
                for (Iterator<VideoData> iter = list.iterator();
                     iter.hasNext() && remove < ids.size(); ) {
                    long vid = iter.next().getVid();
                    for (int i = 0; i < ids.size(); ++i) {
                        if (vid == ids.get(i)) {
                            iter.remove();
                            remove++;
                            break;
                        }
                    }
                }

                // The && binds first. If the list is empty, or only the end marker remains, the
                // list is cleared and the empty view is shown.
                if (list.isEmpty() || list.size() == 1 && list.get(0).getVid() == -1L) {
                    adapter.getData().clear();
                    emptyView.setVisibility(View.VISIBLE);

                }
                // Removals can hit any position, so the whole list is refreshed instead of
                // notifying single changes.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private int findMaxPosition(int[] positions) {
        // Starts at Integer.MIN_VALUE, so an empty array returns that value and can never match
        // the last index.
        int maxPosition = Integer.MIN_VALUE;
        for (int position : positions) {
            maxPosition = position > maxPosition ? position : maxPosition;
        }
        return maxPosition;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
