/*
 * Shows a two-column grid of live rooms with an optional banner row, pages the room list from
 * LiveHallRepository, and opens LivePagerActivity when a room is tapped or when the arguments
 * carry a room key. Setup is deferred: onViewCreated only builds the empty and error views, and
 * the first lifecycleShow runs onFirstShow, which reads the arguments, builds the list and
 * requests the first page. requestPage hands loadRooms to UiThreadPool, and the loadRooms
 * subscriber clears or appends rows, loads banners and shows the refresh tip. pageIndex,
 * timestamp, shows and newRoomCount carry paging state between requests and into enterRoom, while
 * setUserVisibleHint drives preview playback through the PreviewController singleton.
 */
package com.zalretor.live.business.pullstream.livehall;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.base.BasePageFragment;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.core.FeedLifecycleBridge;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.lorvidor.lazymelon.view.DefaultView;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.gift.widget.GiftResourceLoader;
import com.zalretor.libs.glide.GlideApp;
import com.zalretor.live.base.LiveBaseInit;
import com.zalretor.live.business.pullstream.livehall.converter.RoomListConverter;
import com.zalretor.live.business.pullstream.livehall.popup.HongbaoPopHelper;
import com.zalretor.live.business.pullstream.livehall.popup.LotteryPopHelper;
import com.zalretor.live.business.pullstream.liveroom.LivePagerActivity;
import com.zalretor.live.config.LiveFlags;
import com.zalretor.live.log.EntranceLog;
import com.zalretor.live.log.LogcatWriter;
import com.zalretor.live.log.RoomLog;
import com.zalretor.live.log.push.StreamLogHelper;
import com.zalretor.live.network.dns.IpDnsResolver;
import com.zalretor.live.network.entity.BannerBean;
import com.zalretor.live.network.entity.BannerResponse;
import com.zalretor.live.network.entity.CommonRoomBean;
import com.zalretor.live.network.entity.RoomInfoResponse;
import com.zalretor.live.network.entity.RoomListResp;
import com.zalretor.live.network.entity.RoomResponse;
import com.zalretor.live.preview.PreviewController;
import com.zalretor.live.utils.ActivityUtils;
import com.zalretor.live.utils.LiveLogReporter;
import com.zalretor.live.utils.NetworkStateManager;
import com.zalretor.live.utils.ResultListener;
import com.zalretor.live.utils.pushstream.PushStreamManager;
import com.zalretor.live.widget.banner.BannerViewHolder;
import com.zalretor.live.widget.marqueue.MarqueueRecycler;
import com.zalretor.mqtt.MQTTManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 直播大厅
 */
public class LiveHallFragment extends BasePageFragment implements
    WeakHandler.WeakMessageListener, FeedLoadListener, LifecycleVisibility, LifecycleObserverProvider, ResultListener {

  static {
    // Runs once, when the class is loaded, before any instance is created.
    LiveBaseInit.init();
  }

  private final String logTag = "LiveHallFragment";

  private LottieAnimationView loadingView;
  private EasyRecyclerView recyclerView;
  private LiveHallAdapter adapter;
  private View startView;
  private TextView refreshInfoView;
  /**
   * Messages still queued on this handler are removed in onDestroy.
   */
  private WeakHandler handler = new WeakHandler(this);

  private LiveHallDecoration decoration;
  private GridLayoutManager layoutManager;
  private DefaultView errorView;
  private DefaultView emptyView;

  /**
   * Index of the next page to request. A response that arrives while it is 0 replaces the whole
   * list in resetList, and each non-empty response adds one to it.
   */
  private int pageIndex;
  /**
   * refreshPage (1) and loadMorePage (0) are the loadType values sent to getRoomList. Only type 1
   * raises newRoomCount and shows the refresh tip.
   */
  private int refreshPage = 1;
  private int loadMorePage = 0;
  /**
   * Cursor returned by the previous room-list response and sent back with the next request.
   * onFirstShow resets it to "".
   */
  private String timestamp;
  /**
   * Raw room beans that mirror the list's room rows. They are cleared together with the adapter on
   * page 0, and the whole list is passed to LivePagerActivity when a room is opened.
   */
  private List<RoomListResp.ShowsBean> shows =  new ArrayList<>();
  /**
   * Sent with every room-list request. It goes up by one after each non-empty type-1 response and
   * returns to 0 when setUserVisibleHint binds a preview.
   */
  private int newRoomCount;

  /**
   * Makes onFirstShow run only once per instance. It also blocks the preview pause in
   * setUserVisibleHint until the views exist.
   */
  private boolean initialized;
  /**
   * Wait in milliseconds before opening a room taken from a bundle.
   */
  private long delayMillis = 200L;
  /**
   * Ensures the banner is added to the adapter only once per list. It is cleared when page 0
   * resets the list and when the banner list comes back empty.
   */
  private boolean bannerShown;
  private Serializable pendingData;
  /**
   * Time of the last hide that followed a show, with 0 meaning none. lifecycleShow compares it
   * against a one-minute threshold.
   */
  private long lastPauseTime = 0;
  /**
   * Start of the current visible period. lifecycleHide uses it to log the duration in seconds.
   */
  private long showStartTime;

  /**
   * Set to false in onViewCreated and to true in onDestroyView. While it is true, show, hide and
   * refreshData return at once.
   */
  private boolean destroyed = false;

  /**
   * True from lifecycleShow until lifecycleHide, so a duration is logged only for a hide that
   * follows a show.
   */
  private boolean visibleToUser = false;
  ViewStub liveViewStub;

  /**
   * Created in onFirstShow. Each of the two flags below lets its helper fetch only once per
   * instance, on the first show after creation.
   */
  private LotteryPopHelper hallSessionTracker;
  private HongbaoPopHelper hallStartTracker;
  private boolean startTrackerDone = false;
  private boolean sessionTrackerDone = false;

  /**
   * 直播大厅
   */
  public LiveHallFragment() {
  }

  /**
   * The arguments set here reach refreshData on the first show, so a "room_key" entry opens that
   * room straight away.
   */
  public static LiveHallFragment newInstance(Bundle args) {
    LiveHallFragment fragment = new LiveHallFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // onDestroyView switches the status bar back to light.
    StatusBarUtils.setDarkStatusBar(getActivity().getWindow());

    // Writes logcat output only when LiveFlags.enabled is set. onDestroy stops it under the same
    // flag.
    if (LiveFlags.enabled) {
      LogcatWriter.getInstance(AppContextHolder.getAppContext()).start();
    }
  }

  @Override
  protected int getContentViewId() {
    return R.layout.live_activity_live_hall;
  }

  @Override
  public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
    // The empty view (type 1) and error view (type 2) must exist before initViews hands them to
    // the list, which happens later in onFirstShow. If the live tab is already current, the hall
    // is shown here; otherwise it waits for an outside lifecycleShow.
    super.onViewCreated(rootView, savedInstanceState);
    destroyed = false;
    errorView = new DefaultView(getContext());
    errorView.setType(1);
    errorView.setText("网络不给力，点击页面重试");
    emptyView = new DefaultView(getContext());
    emptyView.setType(2);
    emptyView.setText("空空如也");
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    emptyView.setLayoutParams(params);
    errorView.setLayoutParams(params);
    setTitle("直播");
    if (FeedLifecycleBridge.isLiveTabShow(getActivity())) {
      lifecycleShow("");
    }
  }

  private void initLiveManager() {
    NetworkStateManager.getInstance().register(getActivity());
  }

  /**
   * Opens a room named by "room_key", also reading "push_id" and "source_key_share". It returns
   * quietly when the activity is gone, the bundle is null or the key is empty, and it shows a
   * toast when there is no network. For example, a room_key of "123" requests room 123L, while
   * "abc" throws in parseLong and the catch below shows the failure toast.
   */
  private void enterRoomFromBundle(Bundle bundle) {

    FragmentActivity activity = getActivity();
    if (activity == null || activity.isFinishing()) {
      return;
    }
    if (bundle == null) {
      return;
    }

    if (!NetworkUtil.isNetworkAvailable()) {
      Toaster.show(AppContextHolder.getAppContext(), "网络异常，请检查网络");
      return;
    }

    final String roomKey = bundle.getString("room_key");
    final String pushId = bundle.getString("push_id");
    final boolean isShare = bundle.getBoolean("source_key_share", false);
    if (!TextUtils.isEmpty(roomKey)) {
      try {
        ((LiveHallRepository) mPresenter).getRoomInfo(Long.parseLong(roomKey))
                .doOnSubscribe(new Consumer<Disposable>() {
                  @Override
                  public void accept(Disposable disposable) throws Exception {
                    // Registers the subscription with the base fragment.
                    addDisposable(disposable);
                  }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RoomInfoResponse>() {
                  @Override
                  public void accept(final RoomInfoResponse response) throws Exception {
                    final RoomResponse room = response.getRoom();
                    // A response without a room opens nothing and shows no toast.
                    if(room == null){
                      return;
                    }

                    // Both DNS callbacks open the room with the same values, except the play URL.
                    // When IPs are ready it is the resolver's rewrite of the pull URL; otherwise
                    // it is the raw pull URL. The source is "stream_share" for shared links and
                    // "stream_push" for everything else.
                    IpDnsResolver.getInstance().fetchIps(false, new IpDnsResolver
                        .DnsCallback() {
                      @Override
                      public void onIpReady() {
                        openRoomDelayed(room.getNeed_cut(), IpDnsResolver.getInstance()
                                        .resolveUrl(room.getPull_stream_url()),
                                room.getVideo_encode_gop(), room.getPull_360_stream_url(), room.getCdn(), room.getRoom_id(),
                                room.getShow_id(), room.getAnchor().getUid(), 0, room.getPull_stream_url(),
                                room.getCover_img(), isShare ? "stream_share" : "stream_push",
                                pushId, room);
                      }

                      @Override
                      public void onIpUnavailable() {
                        openRoomDelayed(room.getNeed_cut(),
                                room.getPull_stream_url(), room.getVideo_encode_gop(), room.getPull_360_stream_url(),
                                room.getCdn(), room.getRoom_id(),
                                room.getShow_id(), room.getAnchor().getUid(), 0, room.getPull_stream_url(),
                                room.getCover_img(), isShare ? "stream_share" : "stream_push",
                                pushId, room);
                      }
                    });
                  }
                }, new Consumer<Throwable>() {
                  @Override
                  public void accept(Throwable throwable) throws Exception {
                    // Covers failures of the request itself, while the catch below covers
                    // synchronous errors such as a non-numeric key.
                    Toaster.show(getContext(), "获取房间信息失败");
                  }
                });
      } catch (Exception exception) {
        Toaster.show(getContext(), "获取房间信息失败");
      }
    }
  }

  protected LiveHallRepository newPresenter() {
    return new LiveHallRepository();
  }

  /**
   * Inflates the view stub and wires up the list. Without a root view the fragment closes instead.
   * The GridLayoutManager has 2 columns, and the adapter's span lookup is built for the same count
   * of 2.
   */
  private void initViews() {

    if (rootView == null) {
      close();
      return;
    }

    liveViewStub = rootView.findViewById(R.id.live_viewstub);
    liveViewStub.inflate();

    refreshInfoView = rootView.findViewById(R.id.tv_refresh_info);

    recyclerView = rootView.findViewById(R.id.rv_live_hall_list);

    // The loading animation sits inside the list's progress view, and showLoading plays or cancels
    // it.
    loadingView = recyclerView.getProgressView().findViewById(R.id.lav_loading);
    adapter = new LiveHallAdapter(getActivity());
    layoutManager = new GridLayoutManager(getActivity(), 2);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setRefreshingColor(getResources().getColor(R.color.live_refresh_color));

    layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(2));
    decoration = new LiveHallDecoration(getContext());
    recyclerView.addItemDecoration(decoration);

    recyclerView.setEmptyView(emptyView);
    recyclerView.setErrorView(errorView);

    recyclerView.setRefreshingColorResources(R.color.refresh_main_color);
    recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Setting pageIndex to 0 makes resetList clear the list when the response arrives. The
        // request goes out as type 1, so the refresh tip follows.
        pageIndex = 0;
        requestPage(refreshPage);

        RoomLog.eventWithOptionalUid("stream_main_page_refresh", "", 0L);
      }
    });

    adapter.setMore(R.layout.live_item_more,
        new RecyclerArrayAdapter.OnMoreListener() {
          @Override
          public void onMoreShow() {

            // Asks for the next page only when at least 10 rows are loaded, which is one full page
            // of size 10. If the first page brings 7 rooms, 7 < 10, so the "more" footer stops
            // without a request.
            if(adapter.getAllData() != null && adapter.getAllData().size() >= 10){
              requestPage(loadMorePage);
            }else{
              adapter.stopMore();
            }
          }

          @Override
          public void onMoreClick() {

          }
        });

    adapter.setNoMore(R.layout.live_item_nomore);
    recyclerView.getErrorView().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retries with the current pageIndex. A failed first load leaves pageIndex at 0 because it
        // grows only on success, so the retry still replaces the list.
        requestPage(loadMorePage);
      }
    });

    adapter.setOnItemClickListener((position) -> LiveHallFragment.this.onItemClicked(position));

    recyclerView.setAdapter(adapter);

    startView = rootView.findViewById(R.id.rl_live_start);
    startView.setOnClickListener((view) -> onStartClick(view));

    // The start button is shown only when ClientConfig.getLiveStartShow() returns 1.
    startView.setVisibility(ClientConfig.getLiveStartShow()==1 ? View.VISIBLE:View.GONE);
  }

  /**
   * Does nothing when there is no network, when the position lies outside 0 to count-1, or when
   * the tap comes too fast after the previous one. Otherwise it opens the room.
   */
  private void onItemClicked(int position) {
    if (!NetworkUtil.isNetworkAvailable()) {
      Toaster.show(AppManger.getInstance().getApp(), "网络异常，请检查网络");
      return;
    }

    if (position < 0 || position > adapter.getCount() - 1) {
      return;
    }

    if (CommonHelper.isRapidClick()) {
      return;
    }
    enterRoom(position);
  }

  private void onStartClick(View view) {
    startPushStream(view);
  }

  @Override
  public void onResultCode(int resultCode) {
    // Starts an IP fetch with the false flag and no callback.
    IpDnsResolver.getInstance().fetchIps(false, null);
  }

  @Override
  public void refreshData(Bundle bundle) {
    if (bundle == null || destroyed) {
      return;
    }
    V8Log.logError("Test", "refreshData,bundle = " + bundle.toString());
    enterRoomFromBundle(bundle);
    pendingData = null;
  }

  @Override
  public void lifecycleHide(String msg) {

    if (destroyed || rootView == null) {
      return;
    }

    if (adapter != null) {
      adapter.pauseBanners();
    }

    if (visibleToUser) {
      RoomLog.mainPageDuration((System.currentTimeMillis() - showStartTime) / 1000L, "");
      lastPauseTime = System.currentTimeMillis();
    }
    visibleToUser = false;
  }

  @Override
  public void lifecycleShow(String msg) {
    V8Log.logError("LM", "lifecycleShow----");

    if (destroyed || rootView == null) {
      return;
    }

    // Must come first, because the adapter is created in initViews through onFirstShow. On the
    // very first show, resumeBanners would otherwise meet a null adapter.
    onFirstShow();
    visibleToUser = true;
    showStartTime = System.currentTimeMillis();
    adapter.resumeBanners();

    if (null != recyclerView) {
      // Refreshes automatically when the hall was hidden for at least 60,000 ms. For example, a 61
      // s absence gives 61,000 ≥ 60,000, so the list enters its refreshing state, and resetting
      // lastPauseTime stops a second refresh until the next hide.
      if (lastPauseTime != 0 && System.currentTimeMillis() - lastPauseTime >= 1 * 60 * 1000) {
        recyclerView.setRefreshing(true, true);
        lastPauseTime = 0;
      }
    }

    // The flags are never reset, so each popup fetch happens once per fragment instance.
    if(!startTrackerDone && hallStartTracker!=null) {
      hallStartTracker.fetchActivityPop();
      startTrackerDone = true;
    }

    if(!sessionTrackerDone && hallSessionTracker!=null) {
      hallSessionTracker.fetchLottery();
      sessionTrackerDone = true;
    }

    LogReporter.getInstance().reportEvent(getActivity(), "stream_main_page","");
  }

  /**
   * Waits delayMillis (200 ms) on RxJava's default delay scheduler, then switches to the main
   * thread. It checks the activity again there because the activity may finish during the wait.
   * The pager gets the room, the source and the push id, with a one-room list as its room list.
   */
  private void openRoomDelayed(final int needCut, final String playUrl, final int gop, final String pull360Url, final int cdn,
      final long roomId, final long showId, final long uid, final long startTime,
                               final String pullUrl, final String coverImg
      , final String source, final String pushId, final CommonRoomBean room) {
    io.reactivex.Observable.just(true)
        .delay(delayMillis, TimeUnit.MILLISECONDS)
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            addDisposable(disposable);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean aBoolean) throws Exception {
            FragmentActivity activity = LiveHallFragment.this.getActivity();
            if (activity == null || activity.isFinishing()) {
              return;
            }

            List<CommonRoomBean> rooms = new ArrayList<>();
            rooms.add(room);

            LivePagerActivity.start(LiveHallFragment.this.getActivity(), room, 0, 10, "", rooms, source, pushId, false);
          }
        });
  }

  /**
   * Only rows backed by a room bean open a room; other row types are ignored. The pager receives
   * pageIndex, page size 10, timestamp and the whole shows list. The last argument is 1 when the
   * room's tag has non-empty content and 0 otherwise.
   */
  private void enterRoom(int position) {
    LiveHallItem item = (LiveHallItem) adapter.getItem(position);
    Object object = item.getData();

    if (object instanceof RoomListResp.ShowsBean) {
      RoomListResp.ShowsBean showBean = (RoomListResp.ShowsBean) object;

      EntranceLog.roomClick(showBean.getRoom_id(), showBean.getAnchor().getUid(), showBean.getShow_id());
      LivePagerActivity.startWithStats(this.getActivity(), showBean, pageIndex, 10, timestamp, shows,
          "stream_clk", null, false, showBean.getImpression_id(), position, showBean.getIs_preview(),(showBean.getTag() !=null && !TextUtils.isEmpty(showBean.getTag().getContent()))?1:0);
    }
  }

  /**
   * BasePageFragment calls this from onCreateView, before onViewCreated makes the list's empty and
   * error views; a hall that opens as the current tab is shown at the end of onViewCreated.
   */
  @Override
  public void initData() {
  }

  /**
   * The order matters. The bundle room is opened first because that path needs no list views.
   * initViews must run before requestPage, because the response handler uses the adapter and the
   * list. The first page is requested as type 1 (refreshPage), so it also raises newRoomCount and
   * shows the refresh tip.
   */
  private void onFirstShow() {
    if (initialized) {
      return;
    }

    initialized = true;

    refreshData(getArguments());

    initViews();

    pageIndex = 0;
    timestamp = "";
    requestPage(refreshPage);

    NetworkStateManager.getInstance().addListener(this);
    initLiveManager();

    GiftResourceLoader.prefetchGifts(1);

    hallStartTracker = new HongbaoPopHelper(getActivity());
    hallSessionTracker = new LotteryPopHelper(getActivity());
  }

  /**
   * The full-screen loading state appears only when the list has no rows, so paging and refreshing
   * keep the current rows on screen. The request is built on UiThreadPool and subscribed on the io
   * scheduler.
   */
  private void requestPage(int loadType) {
    if (adapter == null || CollectionUtil.isCollectionEmpty(adapter.getAllData())) {
      showLoading(true);
    }
    UiThreadPool.getInstance().execute(() -> loadRooms(loadType));
  }

  /**
   * Requests 10 rooms at a time. For example, a refresh with pageIndex 0 that returns 10 rooms
   * clears the list, adds 10 rows and sets pageIndex to 1. Because the server reports page_index
   * 0, it also requests banners, adds one to newRoomCount and shows the tip.
   */
  private void loadRooms(int loadType) {
    ((LiveHallRepository) mPresenter)
        .getRoomList(pageIndex, 10, timestamp, loadType, newRoomCount)
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            addDisposable(disposable);
          }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<RealRsp<RoomListResp>>() {
          @Override
          public void accept(RealRsp<RoomListResp> rsp) throws Exception {
            showLoading(false);
            // The cursor is updated before the emptiness check, so it changes even when no rooms
            // come back.
            timestamp = rsp.data.getTimestamp();
            if (CollectionUtil.isCollectionEmpty(rsp.data.getShows())) {
              // An empty first page shows the empty view and releases a preview that is currently
              // playing. Every empty response stops the "more" footer.
              if (pageIndex == 0) {
                recyclerView.showEmpty();
                if (PreviewController.getInstance().getPosition() != -1 && !PreviewController
                    .getInstance().isPaused()) {
                  PreviewController.getInstance().release();
                }
              }
              adapter.stopMore();
            } else {
              resetList();
              shows.addAll(rsp.data.getShows());
              List<LiveHallItem> roomList = RoomListConverter.toRoomList(rsp.data.getShows());
              adapter.addAll(roomList);

              // Banners are requested only when the server marks the response as page 0.
              if (rsp.data.getPage_index() == 0) {
                loadBanners();
              }
              if (loadType == 1) {
                newRoomCount++;
                showNewCountTip(rsp.data.getNew_count());
              }
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            // Stops the refresh spinner. The error view appears only when the list is empty, so a
            // failed later page keeps the rows already shown.
            mActivity.runOnUiThread(() -> {
              recyclerView.setRefreshing(false, false);
              V8Log.logError("live", throwable.getMessage());
              if (adapter != null && adapter.getCount() == 0) {
                recyclerView.showError();
              }
            });
          }
        });
  }

  /**
   * A null response is ignored. A non-empty banner list is added once per list, with the preview
   * flag cleared first, and the list scrolls to the top. An empty banner list clears bannerShown
   * so a later non-empty list can be added.
   */
  private void loadBanners() {
    ((LiveHallRepository) mPresenter)
        .getBanner()
            .doOnSubscribe(new Consumer<Disposable>() {
              @Override
              public void accept(Disposable disposable) throws Exception {
                addDisposable(disposable);
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<BannerResponse>() {
              @Override public void accept(BannerResponse response) throws Exception {
              if (response == null) {
                return;
              }

              if (!CollectionUtil.isCollectionEmpty(response.getBanner_list())) {
                if (!bannerShown) {
                  LiveHallAdapter.previewActive = false;
                  adapter.addBanner(response);
                  recyclerView.scrollToPosition(0);
                  bannerShown = true;
                }
              } else {
                bannerShown = false;
              }
              }
            }, new Consumer<Throwable>() {
              @Override
              public void accept(Throwable throwable) throws Exception {
                V8Log.logError("live", throwable.getMessage());
              }
            });
  }

  /**
   * Switches the list between its progress view and its rows. initViews must have run first so
   * that loadingView exists.
   */
  public void showLoading(boolean isShow) {
    if (isShow) {
      recyclerView.showProgress();
      loadingView.playAnimation();
      return;
    }
    recyclerView.showRecycler();
    loadingView.cancelAnimation();
  }

  /**
   * Clears rows, beans and the banner state only when pageIndex is 0, then always advances the
   * page. For example, at pageIndex 2 the rows are kept and pageIndex becomes 3.
   */
  private void resetList() {
    if (pageIndex == 0) {
      LiveHallAdapter.previewActive = false;
      bannerShown = false;
      adapter.clear();
      shows.clear();
    }
    pageIndex++;
  }

  /**
   * The text depends on whether newCount is above 0. The tip slides from -34 dp to 0 over 200 ms,
   * becomes visible when the animation starts, and schedules its hide when it ends.
   */
  private void showNewCountTip(int newCount) {

    if (newCount > 0) {
      refreshInfoView.setText("已更新直播间");
    } else {
      refreshInfoView.setText("暂无新直播间");
    }

    Animator animator = ObjectAnimator.ofFloat(refreshInfoView, "translationY", new float[] {
        DensityUtil.dp2px(getContext(), -34.0F), 0
    }).setDuration(200);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {
        refreshInfoView.setVisibility(View.VISIBLE);
      }

      @Override public void onAnimationEnd(Animator animator) {
        hideTipDelayed();
      }

      @Override public void onAnimationCancel(Animator animator) {

      }

      @Override public void onAnimationRepeat(Animator animator) {

      }
    });
    animator.start();
  }

  /**
   * After 500 ms the tip slides back to -34 dp over 200 ms and is then set to GONE, so it is on
   * screen for about 900 ms in all. The hide is skipped when the activity is no longer alive.
   */
  private void hideTipDelayed() {
    io.reactivex.Observable.just(true)
        .delay(500, TimeUnit.MILLISECONDS)
        .doOnSubscribe(new Consumer<Disposable>() {
          @Override
          public void accept(Disposable disposable) throws Exception {
            addDisposable(disposable);
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<Boolean>() {
          @Override
          public void accept(Boolean aBoolean) throws Exception {
            if (ActivityUtils.isActivityAlive(getActivity())) {
              refreshInfoView.animate()
                  .translationY(-DensityUtil.dp2px(getActivity(), 34.0F))
                  .setDuration(200)
                  .setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animator) {

                    }

                    @Override public void onAnimationEnd(Animator animator) {
                      refreshInfoView.setVisibility(View.GONE);
                    }

                    @Override public void onAnimationCancel(Animator animator) {

                    }

                    @Override public void onAnimationRepeat(Animator animator) {

                    }
                  })
                  .start();
            }
          }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Starts an IP fetch with the true flag on every resume, with no callback.
    IpDnsResolver.getInstance().fetchIps(true, null);
  }

  // 视频预览相关
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    // When the hall becomes visible and the controller already has a position, playback resumes,
    // or restarts and clears the interrupted flag if it was interrupted. With no position, the
    // first preview-capable room is found, its views are bound if that row is on screen, its
    // position is recorded and playback restarts. When the hall is hidden, playback pauses only
    // after the first show has built the views.
    super.setUserVisibleHint(isVisibleToUser);

    V8Log.logError("LM", "setUserVisibleHint " + isVisibleToUser);
    if (isVisibleToUser) {
      if (PreviewController.getInstance().getPosition() != -1) {
        if (!PreviewController.getInstance().isInterrupted()) {
          PreviewController.getInstance().resume();
        } else {
          PreviewController.getInstance().restart();
          PreviewController.getInstance().setInterrupted(false);
        }
      } else {
        int position = findFirstPreviewIndex();
        if (position == -1) {
          // No room allows preview, so nothing is restarted.
          return;
        }
        if (position < adapter.getAllData().size()) {
          LiveHallItem item = (LiveHallItem) adapter.getAllData().get(position);
          Object object = item.getData();
          View view = layoutManager.findViewByPosition(position);
          // A row that is off screen has no view yet. Its position is still recorded, but nothing
          // is bound to it.
          if (view != null) {
            MarqueueRecycler commentRecycler = view.findViewById(R.id.mr_comment);
            TextureView textureView = view.findViewById(R.id.live_preview);
            PreviewController.getInstance().bind((RoomListResp.ShowsBean) object, commentRecycler, textureView);
          }
          PreviewController.getInstance().setPosition(position);
          newRoomCount = 0;
        }
        PreviewController.getInstance().restart();
      }
    } else {
      if (initialized) {
        PreviewController.getInstance().pause(false);
      }
    }
  }

  /**
   * Returns the index of the first room row whose is_preview is 1 among the first 11 rows, or
   * among all rows when there are fewer. It returns -1 for an empty or missing list or when no row
   * matches. For example, with 20 rows and the only preview at index 12, the result is -1.
   */
  private int findFirstPreviewIndex() {
    if (adapter == null || adapter.getAllData() == null || adapter.getAllData().size() == 0) {
      return -1;
    }

    List<LiveHallItem> items = adapter.getAllData();
    int size = items.size();
    if (size > 11) {
      for (int i = 0; i < 11; ++i) {
        if (items.get(i).getData() instanceof RoomListResp.ShowsBean
            && ((RoomListResp.ShowsBean) items.get(i).getData()).getIs_preview() == 1) {
          return i;
        }
      }
    } else {
      for (int i = 0; i < items.size(); ++i) {
        if (items.get(i).getData() instanceof RoomListResp.ShowsBean
            && ((RoomListResp.ShowsBean) items.get(i).getData()).getIs_preview() == 1) {
          return i;
        }
      }
    }

    return -1;
  }

  /**
   * The start button is disabled and a loading dialog shown while the push stream starts, and
   * success or failure closes the dialog and enables the button again. The click is logged right
   * after the request, whatever its outcome.
   */
  public void startPushStream(View view) {
    PushStreamManager.getInstance().startPushStream(getActivity(), new PushStreamManager.PushStreamListener() {
      @Override
      public void onPrestart() {
        startView.setEnabled(false);
        showLoadingDialog();
      }

      @Override
      public void onFailed() {
        dismissLoadingDialog();
        startView.setEnabled(true);
      }

      @Override
      public void onSuccess() {
        dismissLoadingDialog();
        startView.setEnabled(true);
      }
    });
    StreamLogHelper.reportWithSource(0, 0, "stream_recruit_clk", "");
  }

  @Override
  public void onDestroyView() {
    // After this, show, hide and refreshData do nothing until onViewCreated runs again.
    super.onDestroyView();
    StatusBarUtils.setLightStatusBar(getActivity().getWindow());
    destroyed = true;
  }

  @Override
  public void onDestroy() {
    // Stops MQTT, resets the log reporter and the DNS resolver, removes this fragment's network
    // listener and registration, releases the adapter's preview and clears the handler. It then
    // calls super and only afterwards releases the lottery helper.
    MQTTManager.getInstance().stop();
    LiveLogReporter.getInstance().reset();
    IpDnsResolver.getInstance().reset();

    NetworkStateManager.getInstance().removeListener(this);
    NetworkStateManager.getInstance().unregister(getActivity());

    if (adapter != null) {
      adapter.releasePreview();
    }
    lastPauseTime = 0;
    handler.removeCallbacksAndMessages(null);

    if (LiveFlags.enabled) {
      LogcatWriter.getInstance(AppContextHolder.getAppContext()).stop();
    }

    super.onDestroy();

    if (hallSessionTracker != null) {
      hallSessionTracker.release();
      hallSessionTracker = null;
    }
  }

  @Override
  protected BasePresenter createPresenter() {
    return newPresenter();
  }

  @Override
  public LifecycleVisibility getLifecycleObserver() {
    return this;
  }

  /**
   * Keeps the image view of the last view it created, so bindView on an instance fills that view.
   * Glide loads the image only while the context is still alive.
   */
  public static class BannerHolder implements BannerViewHolder<BannerBean> {

    private ImageView bannerImage;

    @Override
    public View createView(Context context, int i) {
      View view = LayoutInflater.from(context).inflate(R.layout.live_layout_banner_item, null);
      bannerImage = view.findViewById(R.id.iv_banner);
      return view;
    }

    @Override
    public void bindView(Context context, int i, BannerBean bannerBean) {

      if(ImageLoader2.isContextAlive(context)) {
        GlideApp.with(context).load(bannerBean.getBanner_image()).placeholder(R.drawable.live_bg_e6e6e6).into(bannerImage);
      }
    }
  }

  @Override
  public void onResultIntent(Intent data) {

  }

  @Override
  public void handleWeakMessage(Message msg) {

  }
}
