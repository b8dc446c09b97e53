/*
 * Shows live rooms as vertical full-screen pages in a RecyclerViewPager, with one fragment per
 * room. Callers go through start or startWithStats, which put the room list in MemoryCache and the
 * page cursor and clicked room id in the Intent. handleIntent then takes that list, scrolls to the
 * clicked room and requests the next page of shows. As the user nears the end, more pages are
 * requested and appended to both rooms and the adapter, which must stay in step because a page
 * position indexes both. EventBus events and the back key are routed to the selected page.
 */
package com.zalretor.live.business.pullstream.liveroom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.lorvidor.lazymelon.util.memcache.MemoryCache;
import com.lorvidor.lazymelon.view.RecyclerViewPager;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.LivePagerLifecycleObserver;
import com.zalretor.live.adapter.rooms.LivePagerAdatper;
import com.zalretor.live.base.LiveBaseActivity;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.entity.CommonRoomBean;
import com.zalretor.live.network.entity.RoomListReq;
import com.zalretor.live.network.entity.RoomListResp;
import com.zalretor.live.network.entity.event.AjustSoftEvent;
import com.zalretor.live.network.entity.event.ControlScrollEvent;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.player.VideoPlayerManager;
import com.zalretor.live.preview.PreviewController;
import com.zalretor.live.utils.UserActionReporter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pages vertically through live rooms.
 */

public class LivePagerActivity extends LiveBaseActivity {

    private RecyclerViewPager roomPager;
    private LivePagerAdatper adapter;
    private LivePagerLifecycleObserver lifecycleCallbacks;

    /**
     * clickRoomId is the room the current Intent asked for. currentRoomId is the room now on
     * screen and is updated on each page change. An Intent whose room equals currentRoomId is
     * ignored.
     */
    private long clickRoomId;
    private long currentRoomId;

    /**
     * These three form the cursor sent with each room-list request. onRoomListLoaded advances
     * page, takes timestamp from the server, and resets both when the server reports no more.
     */
    private int page;
    private int pageCount;
    private String timestamp;

    /**
     * Index of the clicked room in rooms, or -1 if it was not found. While it is -1, the pager
     * never removes the fragment of a page it leaves.
     */
    private int clickedIndex;
    /**
     * Both start at -1, meaning no page yet. selectedPosition is the page that gets the back key
     * and scroll-back requests; lastPosition is the page whose fragment is dropped when the user
     * moves away.
     */
    private int selectedPosition = -1;
    private int lastPosition = selectedPosition;
    private boolean showGift;
    /**
     * Null until loadCachedRooms adopts the cached list. From then on it is that same list object,
     * grown in place by addAll.
     */
    private List<CommonRoomBean> rooms = null;
    private final CompositeDisposable roomListDisposables = new CompositeDisposable();
    /**
     * Non-null only while a room-list request is pending. The callbacks clear it so onPageChanged
     * can tell whether to start another.
     */
    private Disposable roomListRequest;

    /**
     * Launches the pager, then logs a room entry for source; extra goes to the log unchanged.
     */
    public static void start(Context ctx, CommonRoomBean bean, int page, int pageCount, String timestamp, List<? extends CommonRoomBean> beans, String source, String extra, boolean showGift) {
        launch(ctx, bean, page, pageCount, timestamp, beans, showGift);

        RoomLog.roomEnter(source,
                bean.getAnchor().getUid(),
                bean.getShow_id(),
                bean.getRoom_id(),
                extra);
    }

    /**
     * 带埋点信息
     */

    public static void startWithStats(Context ctx, CommonRoomBean bean, int page, int pageCount
            , String timestamp, List<? extends CommonRoomBean> beans, String source, String extra
            , boolean showGift, long scores, int duration, int prePosition, int visitorId) {
        launch(ctx, bean, page, pageCount, timestamp, beans, showGift);
        RoomLog.roomEnterDetailed(source, bean.getAnchor().getUid(), bean.getShow_id(), bean.getRoom_id()
                , extra, scores, duration, prePosition, visitorId);
    }

    /**
     * The room list does not travel in the Intent. It is put in MemoryCache under id_data_list
     * before startActivity, and loadCachedRooms reads it back under the same key.
     */
    private static void launch(Context ctx, CommonRoomBean bean, int page, int pageCount, String timestamp, List<? extends CommonRoomBean> beans, boolean showGift) {
        final Intent intent = new Intent(ctx, LivePagerActivity.class);
        intent.putExtra("key_page", page);
        intent.putExtra("key_page_count", pageCount);
        intent.putExtra("key_timestamp", timestamp);
        intent.putExtra("key_clickRoomId", bean.getRoom_id());
        intent.putExtra("key_show_gift", showGift);
        MemoryCache.getInstance().put("id_data_list", beans);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.live_rooms_pager);
        setStatusBarTransparent();
        EventBus.getDefault().register(this);

        PreviewController.getInstance().interrupt();

        lifecycleCallbacks = new LivePagerLifecycleObserver();
        // Registered on the Application rather than on the activity, so onDestroy has to
        // unregister it.
        AppManger.getInstance().getApp().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // The pager must exist before handleIntent, because loading cached rooms fills the adapter
        // and scrolls roomPager.
        setupPager();
        handleIntent(getIntent());
    }

    private void setupPager() {
        roomPager = (RecyclerViewPager) findViewById(R.id.rvp_rooms);
        adapter = new LivePagerAdatper(getSupportFragmentManager());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        roomPager.setLayoutManager(mLayoutManager);
        roomPager.setTriggerOffset(0.15f);
        roomPager.setFlingFactor(0.1f);
        roomPager.setmMillisecondsPerInch(15f);
        new PagerSnapHelper().attachToRecyclerView(roomPager);
        roomPager.setAdapter(adapter);
        roomPager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void onPageChanged(RecyclerViewPager recyclerViewPager, int oldPos, int newPos) {
                // The fragment of the page just left is dropped only on a real move, only once the
                // clicked room was found, and only after a first page has been recorded.
                if (oldPos != newPos && clickedIndex != -1 && lastPosition != -1) {
                    adapter.removeFragment(lastPosition);
                }

                if (rooms != null) {
                    // Prefetch example: with 10 rooms, landing on position 8 or 9 requests the
                    // next page, unless a request is still pending.
                    if ((newPos == rooms.size() - 2 || newPos == rooms.size() - 1)
                            && (roomListRequest == null || roomListRequest.isDisposed())) {
                        requestRoomList();
                    }

                    if (newPos < rooms.size()) {
                        CommonRoomBean room = rooms.get(newPos);
                        currentRoomId = room.getRoom_id();
                        // lastPosition is -1 only for the first page shown, so the initial
                        // positioning is not logged; later moves log a stream_updown entry.
                        if (lastPosition != -1) {
                            RoomLog.roomEnter("stream_updown",
                                    room.getAnchor().getUid(),
                                    room.getShow_id(),
                                    currentRoomId,
                                    null);
                        }
                    }
                }

                selectedPosition = newPos;
                lastPosition = newPos;
            }
        });
    }

    private void handleIntent(Intent intent) {
        if (readIntentExtras(intent)) {
            loadCachedRooms();
            requestRoomList();
        }
    }

    private boolean readIntentExtras(Intent intent) {
        if (intent != null) {
            page = intent.getIntExtra("key_page", 0);
            pageCount = intent.getIntExtra("key_page_count", 0);
            timestamp = intent.getStringExtra("key_timestamp");
            clickRoomId = intent.getLongExtra("key_clickRoomId", 0);
            showGift = intent.getBooleanExtra("key_show_gift", false);

            // Since currentRoomId starts at 0, a first Intent without key_clickRoomId (read as 0)
            // is also ignored, and nothing loads.
            if (clickRoomId == currentRoomId) {
                return false;
            }

            currentRoomId = clickRoomId;
            return true;
        }

        return false;
    }

    /**
     * Linear search by room id that also makes a match the selected position. Example: ids [5, 9,
     * 12] with clickRoomId 9 return 1.
     */
    private int findClickedIndex() {
        if (rooms == null || rooms.size() == 0 || clickRoomId == 0) {
            return -1;
        }

        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.get(i).getRoom_id() == clickRoomId) {
                selectedPosition = i;
                return i;
            }
        }

        return -1;
    }

    /**
     * On a first launch rooms is null, so the cached list itself becomes rooms. On a later Intent
     * the cached rooms are appended to both rooms and the adapter. The pending room id is set on
     * the adapter before any rooms are added.
     */
    private void loadCachedRooms() {
        Object cached = MemoryCache.getInstance().get("id_data_list");
        if (cached != null && cached instanceof List) {
            if (showGift) {
                adapter.setPendingRoomId(clickRoomId);
            }

            if (rooms != null) {
                rooms.addAll((List<CommonRoomBean>) cached);
                adapter.appendRooms((List<CommonRoomBean>) cached);
            } else {
                rooms = (List<CommonRoomBean>) cached;
                adapter.setRooms(rooms);
            }
        }

        // Runs even when no list was cached; the result is then -1 unless rooms already held the
        // id, and no scroll happens.
        clickedIndex = findClickedIndex();

        scrollToIndex(clickedIndex);
    }

    private void scrollToIndex(int index) {
        if (index >= 0) {
            roomPager.scrollToPosition(index);
        }
    }

    private void requestRoomList() {
        final Gson gson = new Gson();
        final RoomListReq req = new RoomListReq(page, pageCount, timestamp, 0, 0);

        // Kept in roomListRequest to mark the request as pending, and in roomListDisposables so
        // onDestroy can cancel it.
        roomListRequest = Speedy.get().appendObservalApi(LiveActivityApi.class)
                .getTopShows(gson.toJson(req))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(rsp -> {
                    return passThrough(rsp);
                })
                .subscribe((Consumer<RealRsp<RoomListResp>>) rsp -> {
                    // Cleared before handling the result: onRoomListLoaded may start a new
                    // request, and clearing it afterwards would wipe the new reference.
                    roomListRequest = null;
                    onRoomListLoaded(rsp);
                }, (Consumer<Throwable>) error -> {
                    roomListRequest = null;
                    onRoomListError(error);
                });
        roomListDisposables.add(roomListRequest);
    }

    private void onRoomListLoaded(RealRsp<RoomListResp> rsp) throws Exception {
        if (rsp == null || rsp.data == null) {
            return;
        }

        // Reload only when this response was not for the first page
        boolean reload = page == 0 ? false : true;
        page += 1;

        // Update timestamp from server
        timestamp = rsp.data.getTimestamp();

        // If no more data, start over from the first page
        if (rsp.data.getHas_more() == 0) {
            page = 0;
            timestamp = "";

            // Example: a page-3 response with has_more 0 and no shows resets page to 0 and
            // timestamp to empty, then asks again from the first page. An empty first page does
            // not ask again, so empty first pages cannot loop.
            if (CollectionUtil.isCollectionEmpty(rsp.data.getShows()) && reload) {
                // It appears that user has consumed all live stream, reload
                requestRoomList();
            }
        }

        // Shows go to the adapter even while rooms is null; rooms only tracks them once
        // loadCachedRooms has set it.
        if (rsp.data.getShows() != null) {
            adapter.appendRooms(rsp.data.getShows());

            if (rooms != null) {
                rooms.addAll(rsp.data.getShows());
            }
        }
    }

    private void onRoomListError(Throwable throwable) throws Exception {
        // A failure for any page, including a later one, closes the whole pager after a toast.
        Toaster.show(this, "\u83b7\u53d6\u623f\u95f4\u5217\u8868\u5931\u8d25");
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void staySelect(AjustSoftEvent event) {
        // AjustSoftEvent carries nothing that is read here; it only triggers a scroll back to the
        // selected page.
        roomPager.scrollToPosition(selectedPosition);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void controlScroll(ControlScrollEvent event) {
        // Scrolling is turned off while the event reports recording and turned back on otherwise.
        setScrollable(!event.isRecording());
    }

    public void setScrollable(boolean scrollable) {
        roomPager.setIsScrolled(scrollable);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The playing stream is stopped and released before the new Intent changes the room list.
        VideoPlayerManager.getInstance().stopAndReport();
        VideoPlayerManager.getInstance().release();

        // From here on getIntent returns the new Intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed whenever the selected page has a fragment, whatever that fragment
            // does with it; the default handling runs only when there is no fragment.
            LiveFragment fragment = (LiveFragment) adapter.getFragment(selectedPosition);
            if (fragment != null) {
                fragment.onKeyDown(keyCode, event);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (roomPager != null) {
            roomPager.release();
        }

        UserActionReporter.reset();

        VideoPlayerManager.getInstance().setMute(true);
        VideoPlayerManager.getInstance().stopAndReport();
        VideoPlayerManager.getInstance().release();

        // Detached after the player is released, and before the EventBus and request teardown.
        LiveFragment fragment = (LiveFragment) adapter.getFragment(selectedPosition);
        if (fragment != null) {
            fragment.detachData(true);
        }

        EventBus.getDefault().unregister(this);

        // Disposing cancels a pending list request, so its callbacks cannot run after the activity
        // is destroyed.
        roomListDisposables.dispose();

        if (lifecycleCallbacks != null) {
            AppManger.getInstance().getApp().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }

        super.onDestroy();
    }

    /**
     * Identity step in the request chain: returns the response unchanged.
     */
    private static RealRsp<RoomListResp> passThrough(RealRsp<RoomListResp> rsp) throws Exception {
        return rsp;
    }
}
