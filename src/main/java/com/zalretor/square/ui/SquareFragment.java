/*
 * Shows the square feed, a pull-to-refresh list whose rows can be liked, shared, or opened as
 * group or private chats, and whose videos and audio play while the page is visible. Views are
 * built on the first lifecycleShow, which also starts the first load. lifecycleShow and
 * lifecycleHide toggle the shown flag, which gates autoplay and times each visit for the leave
 * event. Every load goes through requestData, which runs SquareListPresenter.loadList on
 * UiThreadPool; the presenter's view is a SquareFragmentView wrapping this fragment. EventBus
 * events insert, update or delete rows, and onDestroy releases what onCreate registered.
 */
package com.zalretor.square.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.adapter.RecyclerArrayAdapter;
import com.lorvidor.lazymelon.base.BasePageFragment;
import com.lorvidor.lazymelon.chatgroup.ChatGroupFactory;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.ui.core.FeedLifecycleBridge;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.uikit.TabLayoutProvider;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.skeleton.SkeletonDrawable;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.view.EasyRecyclerView;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.square.callback.ListActionListener;
import com.zalretor.square.model.BeanHolder;
import com.zalretor.square.model.PositionHolder;
import com.zalretor.square.model.PositionedBean;
import com.zalretor.square.network.NetworkStateMonitor;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.presenter.impl.SquareLikePresenter;
import com.zalretor.square.presenter.impl.SquareListPresenter;
import com.zalretor.square.topic.view.SquareFragmentView;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.VideoStateListener;
import com.zalretor.square.ui.adapter.controller.AudioGroupController;
import com.zalretor.square.ui.adapter.controller.DelegatingPreLoader;
import com.zalretor.square.ui.adapter.controller.FlowerController;
import com.zalretor.square.ui.adapter.controller.PlayGuard;
import com.zalretor.square.ui.adapter.controller.VideoListPlayController;
import com.zalretor.square.ui.adapter.holder.BaseSquareHolder;
import com.zalretor.square.ui.menu.SquareItemMenu;
import com.zalretor.square.ui.menu.SquareMenuPresenter;
import com.zalretor.square.ui.widget.DividerDecoration;
import com.zalretor.square.util.ContentTypeCodes;
import com.zalretor.square.util.RandomChatGroupHelper;
import com.zalretor.square.util.ShareHelper;
import com.zalretor.square.util.SquareLog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广场
 */
public class SquareFragment extends BasePageFragment implements
    FeedLoadListener,
    LifecycleVisibility,
    LifecycleObserverProvider,TabLayout.OnTabClickListener, NetworkStateMonitor.NetworkStateListener {

  /**
   * Null until initViews runs on the first show, which is why event handlers and callbacks
   * null-check it.
   */
  public SquareListAdapter squareAdapter;
  public EasyRecyclerView recyclerView;
  /**
   * Drives autoplay over the inner RecyclerView; null before initViews, so every helper that
   * touches it checks for null.
   */
  private VideoListPlayController listController;
  /**
   * Non-null only while an item menu is open, which limits the page to one menu at a time.
   */
  private SquareItemMenu menu;
  /**
   * Created on the first show; its dialog is dismissed on both hide and destroy.
   */
  private RandomChatGroupHelper chatGroupHelper;
  /**
   * One preloader instance is shared with listController and is also fed directly by loadMore and
   * the video callback.
   */
  private DelegatingPreLoader preLoader;
  private AudioGroupController audioController;
  private FlowerController flowerController;
  private LottieAnimationView loadingView;
  private SkeletonDrawable skeletonView;
  private SquareMenuPresenter menuPresenter;
  private SquareLikePresenter likePresenter;
  ViewStub viewStub;

  /**
   * Makes initViews and the first data request run once per fragment instance.
   */
  private boolean initialized;
  /**
   * Wall-clock milliseconds of the latest show, from which lifecycleHide derives the visit length.
   */
  private long showTime;
  /**
   * True from lifecycleShow until lifecycleHide; it gates the enter and leave events and all
   * autoplay.
   */
  private boolean shown;
  /**
   * lifecycleHide removes all of its pending callbacks and messages.
   */
  private Handler mainHandler = new Handler(Looper.getMainLooper());
  private NetworkStateMonitor networkMonitor;
  /**
   * Set by onTabClick, then read and cleared by refreshFromPull to label the refresh source.
   */
  private boolean tabRefresh;

  /**
   * Delegates to buildPresenter; fetchData and requestPostById cast mPresenter to
   * SquareListPresenter, so any override must return that type.
   */
  @Override
  protected BasePresenter createPresenter() {
    return buildPresenter();
  }


  /**
   * 广场列表Item的事件
   */
  private ListActionListener listener = new ListActionListener() {

    // The stat report sits in its own try so that a failure while building its parameters still
    // lets the like go through.
    @Override
    public void onLikeClick(int position, ListBean bean) {
      if(getActivity() == null) {
        return;
      }
      //GA 赞、送花：
      try{
        LogReporter.getInstance().reportEvent(
            "square_post_like_button_clk",
            squareAdapter.getTabName(), squareAdapter
            .buildStatParams(bean));
      }catch (Exception e){
        e.printStackTrace();
      }
      //Update like state
      likePresenter.likePost(position, bean);
    }

    // Opens at most one menu; a tap while a menu is showing is ignored until its dismiss listener
    // clears the fields.
    @Override
    public void onMenuClick(int position) {

      if(getActivity() == null) {
        return;
      }
      if (menu != null) {
        return;
      }
      menu = new SquareItemMenu(getActivity());
      menuPresenter = new SquareMenuPresenter(getActivity(), menu, SquareFragment.this);
      ListBean listBean = squareAdapter.getItem(position);
      menuPresenter.onMenuOpen(listBean, squareAdapter);

      // Clearing both fields on dismiss is what allows the next tap to open a fresh menu.
      menu.setOnDismissListener(() -> {
        clearMenu();
      });
    }

    private void clearMenu() {
      menu = null;
      menuPresenter = null;
    }

    @Override
    public void onShareClick(int position) {
      if(getActivity() == null) {
        return;
      }
      ListBean listBean = squareAdapter.getItem(position);
      ShareHelper.getInstance().share(listBean, "square_page", getActivity());
    }


    // Starts the post's group chat without a song; any exception, including a post with no group
    // chat object, is printed and swallowed.
    @Override
    public void onGroupTagClick(int position) {
      if(getActivity() == null) {
        return;
      }
      ListBean listBean = squareAdapter.getItem(position);
      try {
        ChatGroupFactory.getInstance().getChatManager()
            .start(getActivity(), listBean.getContent().getGroup_chat().getGroup_id(),
                null, EMConstant.GroupChatSource.square_page,
                buildPostParams(listBean), null);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Acts only for posts carrying a song. A logged-out user gets a login dialog and the chat
    // starts on success; a logged-in user goes straight to the chat with the song.
    @Override
    public void onSingClick(int position) {
      if(getActivity() == null) {
        return;
      }
      ListBean listBean = squareAdapter.getItem(position);
      if (listBean.getContent() != null && listBean.getContent().getSong() != null) {
        try {
          if (!UserInfoManager.isLogin(getActivity())) {
            LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.square_page.toString()).loginWithDialog(getActivity(), new LoginKey() {
              @Override
              public void onLoginSuccess() {
                ChatGroupFactory.getInstance().getChatManager()
                    .start(getActivity(),
                        listBean.getContent().getGroup_chat().getGroup_id(),
                        null,
                        EMConstant.GroupChatSource.square_page,
                        buildPostParams(listBean),
                        listBean.getContent().getSong());
              }
            }).show();
          } else {
            ChatGroupFactory.getInstance().getChatManager()
                .start(getActivity(),
                    listBean.getContent().getGroup_chat().getGroup_id(),
                    null,
                    EMConstant.GroupChatSource.square_page,
                    buildPostParams(listBean),
                    listBean.getContent().getSong());
          }

          // This runs right after the dialog is shown, so for logged-out users it runs before
          // login completes.
          reportSongClick(listBean);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    // Same chat start as a group tag click, but it also sends the group_chat_clk event.
    @Override
    public void onGroupChatClick(int position) {

      if(getActivity() == null) {
        return;
      }
      ListBean listBean = squareAdapter.getItem(position);

      try{
        ChatGroupFactory.getInstance().getChatManager().start(getActivity(),
            listBean.getContent().getGroup_chat().getGroup_id(), null,
            EMConstant.GroupChatSource.square_page, buildPostParams(listBean),
            null);

        reportGroupChatClick(listBean);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    // Unlike the other handlers there is no activity check here; login uses the landpage source,
    // and the chat opens only after login succeeds.
    @Override
    public void onGreetingClick(int position){
      if(!UserInfoManager.isLogin(getContext())) {
        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.landpage.toString()).loginWithDialog(getActivity(),
            new LoginKey() {
              @Override
              public void onLoginSuccess() {
                openPrivateChat(position);
              }
            }).show();
      } else {
        openPrivateChat(position);
      }

    }
  };

  /**
   * Packs the target uid, nickname, icon and online state into JSON and routes to the private chat
   * page. A JSONException leaves the fields put so far, and navigation still happens.
   */
  private void openPrivateChat(int position) {
    ListBean listBean = squareAdapter.getItem(position);
    JSONObject js = new JSONObject();
    try {
      js.put("t_uid", String.valueOf(listBean.getUid()));
      js.put("nick_name", listBean.getUser().getNick_name());
      js.put("user_icon", listBean.getUser().getUser_icon());
      js.put("is_alive", listBean.getUser().getIs_online());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    ARouter.getInstance()
    .build("/act/privateChat")
        .withInt("type", 6)
        .withString("data", js.toString())
        .navigation();
  }

  /**
   * Both values are stored as strings; if an exception is thrown, the map keeps whatever was put
   * before it, possibly nothing.
   */
  private HashMap<String, String> buildPostParams(ListBean listBean) {
    HashMap<String, String> params = new HashMap<>();
    try {
      params.put("post_type", "" + ContentTypeCodes.buildContentCode(listBean));
      params.put("post_id", "" + listBean.getId());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return params;
  }

  private void reportSongClick(ListBean listBean) {
    Map<String, Object> commonParams = new HashMap<>();
    try {
      commonParams.put("style", "square_page");
      commonParams.put("post_type", ContentTypeCodes.buildContentCode(listBean));
      commonParams.put("post_id", listBean.getId());
      commonParams.put("item_id", listBean.getContent().getSong().getId());
      commonParams.put("group_id", listBean.getContent().getGroup_chat().getGroup_id());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The event is sent even when building the parameters fails partway, in which case it carries a
   * partial map.
   */
  private void reportGroupChatClick(ListBean listBean) {
    Map<String, Object> commonParams = new HashMap<>();
    try{
      commonParams.put("post_type", ContentTypeCodes.buildContentCode(listBean));
      commonParams.put("post_id", listBean.getId());
      commonParams.put("group_id", listBean.getContent().getGroup_chat().getGroup_id());
    } catch (Exception e){
      e.printStackTrace();
    }

    LogReporter.getInstance().reportEvent(
        "group_chat_clk",
        "square_page",
        commonParams);
  }



  /**
   * 视频播放回调
   */
  private VideoStateListener videoStateListener = new VideoStateListener() {

    // When the video at a row starts rendering, the preloader gets the list with the following row
    // and a count of 1, so row 4 gives 5. Unless the feature is disabled, the current audio is
    // stopped.
    @Override
    public void onVideoStateChanged(int position) {
      SquareLog.debug("Video", "onVideoRenderingStart "+position);
      preLoader.onRangeChanged(squareAdapter.getItems(), position + 1, 1, "RENDERING");
      if (!ClientConfig.isFeatureDisabled()) {
        audioController.stopCurrent();
      }
    }
  };



  public static SquareFragment newInstance(Bundle args) {
    SquareFragment fragment = new SquareFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Registers the network monitor, EventBus and tab listener before any view exists, so every
   * handler must tolerate unbuilt views; onDestroy undoes all three.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    networkMonitor = new NetworkStateMonitor(getActivity(), this);
    EventBus.getDefault().register(this);
    registerTabListener();
  }

  @Override
  protected int getContentViewId() {
    return R.layout.square_fragment;
  }

  /**
   * Shows at once only if the square tab is currently visible; otherwise the page waits for a
   * later lifecycleShow.
   */
  @Override
  public void initData() {
    if (FeedLifecycleBridge.isSquareTabShow(getActivity())) {
      lifecycleShow("");
    }
  }

  /**
   * 刷新广场列表
   */
  public void reload(){
    // Pull-refresh semantics, without the full-page loading view.
    requestData(true, false);
  }

  /**
   * Called only from the first lifecycleShow. The list views live in the stub's layout.
   */
  private void initViews() {
    View rootView = getRootView();
    viewStub = (ViewStub)this.rootView.findViewById(R.id.square_viewstub);
    // A ViewStub can be inflated only once; the initialized flag keeps this from running twice.
    viewStub.inflate();
    recyclerView = (EasyRecyclerView) rootView.findViewById(R.id.rv_square_list);
    squareAdapter = new SquareListAdapter(this);
    squareAdapter.setTabName(getPageName());
    squareAdapter.setOnSquareClickListener(listener);
    squareAdapter.setOnVideoStateChangeListener(videoStateListener);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setRefreshingColorResources(R.color.refresh_main_color);

    // The divider is added only while attached: a 10dp gap with no divider after the last item.
    if (getActivity() != null) {
      DividerDecoration dividerDecoration = new DividerDecoration(
          getResources().getColor(R.color.color_f5f5f5), DensityUtil.dp2px(getActivity(), 10.0F));
      dividerDecoration.setDrawLastItem(false);
      recyclerView.addItemDecoration(dividerDecoration);
    }

    recyclerView.setRefreshListener(this::refreshFromPull);

    TextView textView = recyclerView.getEmptyView().findViewById(R.id.tv_list_empty);
    textView.setText("空空如也");

    //Load more view
    squareAdapter.setMore(R.layout.item_more, new RecyclerArrayAdapter.OnMoreListener() {
      // Each time the footer shows, the next page is requested, neither as a refresh nor with the
      // loading view.
      @Override
      public void onMoreShow() {
        requestData(false, false);
      }

      @Override
      public void onMoreClick() {

      }
    });
    //no more view
    squareAdapter.setNoMore(R.layout.item_nomore);

    // Tapping the error footer asks the adapter to resume the load-more footer.
    squareAdapter.setError(R.layout.item_error, new RecyclerArrayAdapter.OnErrorListener() {
      @Override
      public void onErrorShow() {

      }

      @Override
      public void onErrorClick() {
        squareAdapter.resumeMore();
      }
    });

    // Retrying the full-page error repeats a first load, so the loading view shows again.
    recyclerView.getErrorView().setOnClickListener(this::onErrorRetry);

    loadingView = recyclerView.getProgressView().findViewById(R.id.lav_loading);

    recyclerView.setAdapter(squareAdapter);

    //Add play
    listController = new VideoListPlayController(recyclerView.getRecyclerView());
    // The controller starts playback only when isLoadable holds, meaning the page is shown and
    // online.
    listController.setStartListener(this::isLoadable);
    preLoader = new DelegatingPreLoader(getActivity());
    listController.setPreLoader(preLoader);
    // Shares the inner RecyclerView and the video controller so audio and video coordinate.
    audioController = new AudioGroupController(recyclerView.getRecyclerView(), listController);

    // Playback is allowed only with network. Offline with active false gives a toast and false;
    // offline with active true gives false silently.
    audioController.setPlayGuard(new PlayGuard() {
      @Override
      public boolean canPlay(boolean active) {
        boolean networkEnable = networkMonitor.isNetworkAvailable();
        if (!active && !networkEnable) {
          showToast("网络异常，请稍后重试");
        }
        return networkEnable;
      }
    });

    //Add flower animation
    flowerController = new FlowerController(recyclerView.getRecyclerView());

    //Like for a post
    likePresenter = new SquareLikePresenter(this);
    likePresenter.bindAdapter(recyclerView.getRecyclerView());


    //Set skeleton drawable
    skeletonView = new SkeletonDrawable(getActivity());
    // The skeleton becomes the root background, drawn behind the list as a placeholder.
    skeletonView.setLayoutRes(R.layout.square_list_skeleton);

    setPageBackground(skeletonView);
  }

  /**
   * 下拉刷新
   */
  private void refreshFromPull(){
    this.requestData(true, false);

    // "tab" when onTabClick set the flag, otherwise "down"; the flag is reset so later pulls
    // report "down".
    String from = tabRefresh ? "tab" : "down";
    LogReporter.getInstance().reportEvent(
        "square_page_refresh", from);
    tabRefresh = false;
  }

  private void onErrorRetry(View errorView) {
    requestData(false, true);
  }

  private boolean isLoadable() {
    return shown && networkMonitor.isNetworkAvailable();
  }

  protected SquareListPresenter buildPresenter() {
    return new SquareListPresenter();
  }

  /**
   * A new SquareFragmentView wrapping this fragment is made on each call.
   */
  @Override
  protected Object getPresenterView() {
    return new SquareFragmentView(this);
  }


  /**
   * Releases audio, reports the visit, cancels handler work, pauses video and clears shown, in
   * that order.
   */
  @Override
  public void lifecycleHide(String from) {
    if(squareAdapter != null){
      squareAdapter.releaseAudio();
    }

    // Checked before shown is cleared, so only a real visible-to-hidden change reports a visit.
    if(shown && shouldTrack()){
      // Whole seconds: shown at 1000 ms and hidden at 1800 ms gives 0, which is not reported;
      // 96000 ms gives 95.
      long duration = (System.currentTimeMillis() - showTime)/1000;
      // 24*60*60*10 is 864000 seconds, which is 10 days; only durations from 1 second up to that
      // are reported.
      if(duration > 0 && duration < 24 * 60 * 60 * 10){//10天内才有效
        Map<String, Object> commonParams = new HashMap<>();
        try {
          commonParams.put("duration", duration);
        } catch (Exception e) {
          e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent(
            "square_page_left",
            "",
            commonParams);
      }
    }

    mainHandler.removeCallbacksAndMessages(null);
    pauseVideo();
    shown = false;

    if(chatGroupHelper != null){
      chatGroupHelper.dismissDialog();
    }
  }

  /**
   * 广场页展示
   */
  @Override
  public void lifecycleShow(String from) {
    // No view yet, so nothing can be built or shown.
    if(rootView == null)
      return;

    // The enter event fires only on a hidden-to-shown change.
    if (!shown && shouldTrack()) {
      LogReporter.getInstance().reportEvent(
          "square_page_enter","");
    }

    // shown is set before initViews and resumeVideo, both of which depend on it.
    shown = true;
    if (!initialized) {
      initViews();
      requestData(false, true);
      initialized = true;
    }

    if(chatGroupHelper == null){
      chatGroupHelper = new RandomChatGroupHelper(getActivity());
    }

    // Reset on every call, so a repeated show without a hide restarts the visit timer.
    showTime = System.currentTimeMillis();

    resumeVideo();
  }

  /**
   * Refresh append items
   */
  public void loadMore() {
    // After appended items arrive, preloading is anchored at the playing row; -1, meaning nothing
    // is playing, is clamped to 0.
    int playingPosition = listController.getPlayingPosition();
    if (playingPosition < 0) {
      playingPosition = 0;
    }
    preLoader.onItemsLoaded(squareAdapter.getItems(), playingPosition, "APPEND");
  }

  /**
   * Null-safe because the presenter may call this before the first show builds the controllers.
   */
  public void resetVideoController() {
    if (listController != null) {
      listController.reset();
    }
  }

  public void resetAudioController() {
    if (audioController != null) {
      audioController.reset();
    }
  }

  /**
   * A network type change retries autoplay via refreshBySource.
   */
  @Override
  public void onNetworkTypeChanged(int type) {
    refreshBySource("network");
  }

  private void refreshBySource(String source) {
    // Autoplay is retried only while the page is visible and online.
    if (shown && networkMonitor.isNetworkAvailable()) {
      if (listController != null) {
        listController.startPlayIfNeeded(source);
      }
    }
  }

  private void pauseVideo() {
    if (listController != null) {
      listController.pause();
    }
  }

  private void resumeVideo() {
    if (shown && listController != null) {
      listController.resume();
    }
  }

  /**
   * Callers pass (false, true) for a first load or error retry, (true, false) for a pull, and
   * (false, false) for the next page. Only a first load shows the full-page loading view; the list
   * request itself runs on UiThreadPool.
   */
  private void requestData(boolean isPullRefresh, boolean isFirstPullData) {

    if(isFirstPullData) {
      showLoading(true);
    }

    UiThreadPool.getInstance().execute(() -> fetchData(isPullRefresh));
  }

  private void fetchData(boolean isPullRefresh) {
    ((SquareListPresenter) mPresenter).loadList(isPullRefresh);
  }


  /**
   * Toggles between the progress view with its Lottie animation and the list. It requires
   * initViews to have run, since neither view is null-checked.
   */
  public void showLoading(boolean startLoading) {
    if (startLoading) {
      recyclerView.showProgress();
      loadingView.playAnimation();
    } else {
      recyclerView.showRecycler();
      loadingView.cancelAnimation();
    }
  }

  /**
   * Returns true here; it gates the enter and leave events and is public so that the behaviour can
   * be changed.
   */
  public boolean shouldTrack() {
    return true;
  }

  /**
   * Used as the adapter's tab name for its stat parameters.
   */
  public String getPageName() {
    return "square";
  }


  @Override
  public LifecycleVisibility getLifecycleObserver() {
    return this;
  }

  /**
   * Needs a non-empty post_id. For example, "123" becomes 123L and is passed to jumpToPost; a
   * non-numeric id fails to parse and is swallowed in requestPostById.
   */
  @Override
  public void refreshData(Bundle bundle) {
    if(bundle == null) return;
    String postId = bundle.getString("post_id");
    if(TextUtils.isEmpty(postId)) {
      return;
    }

    requestPostById(postId);
  }

  private void requestPostById(String postId) {
    try{
      long id = Long.parseLong(postId);
      ((SquareListPresenter) mPresenter).jumpToPost(id);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * A published post is inserted at the top only if its bean has a non-empty source and the list
   * is built; the list then scrolls to the top and shows a toast.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSquareUgcPublished(BeanHolder holder) {
    if (holder.getBean() == null
        || TextUtils.isEmpty(holder.getBean().getSource())) {
      return;
    }

    if(squareAdapter == null || recyclerView == null) {
      return;
    }

    squareAdapter.add(holder.getBean(), 0);
    recyclerView.scrollToPosition(0);

    showToast("发布成功~");
  }

  /**
   * Replaces the row at the given position; only negative positions are rejected here.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onRefreshItem(PositionedBean bean){
    if(squareAdapter != null && bean.getPosition() >= 0)
    squareAdapter.update(bean.getBean(), bean.getPosition());
  }


  /**
   * The row is looked up by position, then deleted as an item.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onDeleteItem(PositionHolder holder){
    if(squareAdapter != null && holder.getPosition() >= 0){
      ListBean listBean = squareAdapter.getItem(holder.getPosition());
      squareAdapter.delete(listBean);
    }
  }

  /**
   * EventBus is unregistered first, so no event handler runs against the adapter being disposed.
   */
  @Override
  public void onDestroy() {
    EventBus.getDefault().unregister(this);

    if(chatGroupHelper != null){
      chatGroupHelper.dismissDialog();
    }

    if(squareAdapter != null){
      squareAdapter.dispose();
    }

    if (likePresenter != null) {
      likePresenter.dispose();
    }

    if (menuPresenter != null) {
      menuPresenter.dispose();
    }

    if (networkMonitor != null) {
      networkMonitor.unregister();
    }
    super.onDestroy();
    unregisterTabListener();
  }

  /**
   * Tab clicks refresh the list only when the host activity provides a non-null TabLayout;
   * otherwise nothing is registered.
   */
  private void registerTabListener() {
    if (getActivity() instanceof TabLayoutProvider) {
      TabLayoutProvider provider = (TabLayoutProvider)getActivity();
      if (provider.getTabLayout() != null) {
        provider.getTabLayout().addOnTabClickListener(this);
      }
    }
  }

  private void unregisterTabListener() {
    if (getActivity() instanceof TabLayoutProvider) {
      TabLayoutProvider provider = (TabLayoutProvider)getActivity();
      if (provider.getTabLayout() != null) {
        provider.getTabLayout().removeOnTabClickListener(this);
      }
    }
  }

  /**
   * Acts only for the tab whose text matches the square title while that tab is shown. Rapid
   * repeat clicks are dropped, and the refresh spinner is started with tabRefresh set.
   */
  @Override
  public void onTabClick(TabLayout.Tab tab) {
    if(!TextUtils.equals(tab.getText(), ClientConfig.getSquareTitle())
        || !FeedLifecycleBridge.isSquareTabShow(getActivity())){
      return;
    }

    if(CommonHelper.isRapidClick()){
      return;
    }

    if(recyclerView == null) return;

    recyclerView.setRefreshing(true, true);
    tabRefresh = true;
  }

  @Override
  public void onNetworkAvailable() {

  }

  @Override
  public void onNetworkStateChanged(int index) {

  }

  /**
   * initViews uses this to show the skeleton.
   */
  public void setPageBackground(Drawable drawable) {
    rootView.setBackground(drawable);
  }

  /**
   * Acts only on a row that is currently laid out, because findViewByPosition returns null for
   * off-screen rows, and only if its holder is a BaseSquareHolder.
   */
  public void updateItemState(int position, boolean isChat){
    if(recyclerView == null ||
        recyclerView.getRecyclerView() == null){
      return;
    }
    View view = recyclerView.getRecyclerView().
        getLayoutManager().findViewByPosition(position);
    if(view == null){
      return;
    }

    RecyclerView.ViewHolder vh = recyclerView.getRecyclerView().
        getChildViewHolder(view);
    if(vh == null){
      return;
    }

    if(!(vh instanceof BaseSquareHolder)){
      return;
    }

    BaseSquareHolder baseSquareHolder = (BaseSquareHolder)vh;
    baseSquareHolder.setPraiseVisible(isChat);
  }
}
