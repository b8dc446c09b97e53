/*
 * Runs the side "mine" panel: it wires every drawer row to one click switch, shows or hides
 * optional rows and a web section from client config, and keeps feedback, activity and message red
 * dots in step with stored state. Setup happens in initData, which needs rootView and registers
 * the EventBus subscriber. onCreate adds the login listener, and onDestroy removes both along with
 * pending handler work. EventBus events toggle the anti-addiction state, the feedback bubble and a
 * popup, and refresh the web section. Scrolling past a dp threshold reveals a compact title bar,
 * and showing the fragment again reloads the child fragments.
 */
package com.lorvidor.lazymelon.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.FeedbackActivity;
import com.lorvidor.lazymelon.MyExpertActivity;
import com.lorvidor.lazymelon.UserSettingActivity;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.activity.feed_component.component.LeftDrawerComponent;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.eventbus.SequenceEvent;
import com.lorvidor.lazymelon.eventbus.ToggleEvent;
import com.lorvidor.lazymelon.eventbus.SimpleEvent;
import com.lorvidor.lazymelon.popup.ShowPopupEvent;
import com.lorvidor.lazymelon.log.EventReporter;
import com.lorvidor.lazymelon.param.log.SideActivity;
import com.lorvidor.lazymelon.param.log.SideIncome;
import com.lorvidor.lazymelon.param.log.SideMoment;
import com.lorvidor.lazymelon.param.log.SideSettings;
import com.lorvidor.lazymelon.param.log.SideWallet;
import com.lorvidor.lazymelon.param.log.TeenageEventLog;
import com.lorvidor.lazymelon.teenage.AntiAddictionActivity;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.ui.main.UserInfoFragment;
import com.lorvidor.lazymelon.ui.mine.logevent.AuthorPageEvent;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.utilView.MaskPopup;
import com.lorvidor.lazymelon.widget.ScrollView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.LoginManager2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment implements WeakHandler.WeakMessageListener, ScrollView.OnScrollChangeListener {

   public TextView activityBubble;
   /**
    * Set only when the host is a FourFeedActivity; it receives the message and red-dot updates
    * made here.
    */
   private FourFeedActivity feedActivity;
   private UserInfoFragment userInfoFragment;
   private MineWebFragment webFragment;
   private FlowerCardFragment flowerCardFragment;
   /**
    * Scroll offset in pixels, converted from 70 dp in initData, past which the title bar appears.
    */
   private int scrollThreshold;
   private FrameLayout titleLayout;
   private TextView scrollTitle;
   private ImageView searchButton;
   private FrameLayout webContainer;

   /**
    * Runnables posted here, such as the popup, are dropped by removeCallbacksAndMessages in
    * onDestroy.
    */
   private WeakHandler handler = new WeakHandler(this);

   private LeftDrawerComponent leftDrawer;

   private TextView feedbackBubble;

   @Override
   protected int getContentViewId() {
      return R.layout.fragment_user;
   }

   /**
    * Routes every row's click to the private onClick so one switch on view id handles all rows.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         UserFragment.this.onClick(v);
      }
   };

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      if (context instanceof FourFeedActivity) {
         feedActivity = (FourFeedActivity) context;
      }
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LoginManager2.getInstance().addEventListener(loginListener);
   }

   @Override
   public void initData() {
      super.initData();
      leftDrawer = new LeftDrawerComponent();
      View layout = rootView;
      // The drawer component must be created before refreshRedDot and setAntiAddictionState below,
      // because both call into it.
      leftDrawer.onCreate(layout, null);
      View levelLayout = layout.findViewById(R.id.leftbar_rl_my_expert);
      if (levelLayout != null) {
         levelLayout.setOnClickListener(clickListener);
      }

      View tvNavigationShare = layout.findViewById(R.id.layout_navigation_share_app);
      if (tvNavigationShare != null) {
         tvNavigationShare.setOnClickListener(clickListener);
      }

      RelativeLayout layoutTab = (RelativeLayout) layout.findViewById(R.id.dynamic);
      if (layoutTab != null) {
         layoutTab.setOnClickListener(clickListener);
      }

      layoutTab = (RelativeLayout) layout.findViewById(R.id.video);
      if (layoutTab != null) {
         layoutTab.setOnClickListener(clickListener);
      }

      RelativeLayout layoutAntiAddiction = (RelativeLayout) layout.findViewById(R.id.layout_navigation_anti_addiction);
      View lineAntiAddiction = layout.findViewById(R.id.view_anti_addiction_line);

      // The anti-addiction row and its divider are shown only when the config switch is exactly 1;
      // the click listener is attached either way.
      if (ClientConfig.getAntiAddictionSwitch() == 1) {
         layoutAntiAddiction.setVisibility(View.VISIBLE);
         lineAntiAddiction.setVisibility(View.VISIBLE);
      } else {
         layoutAntiAddiction.setVisibility(View.GONE);
         lineAntiAddiction.setVisibility(View.GONE);
      }
      layoutAntiAddiction.setOnClickListener(clickListener);

      layoutTab = (RelativeLayout) layout.findViewById(R.id.layout_navigation_activity);
      if (layoutTab != null) {
         layoutTab.setOnClickListener(clickListener);
         activityBubble = (TextView) layout.findViewById(R.id.leftbar_tv_my_activity_bubble);
      }

      RelativeLayout layoutWallet = (RelativeLayout) layout.findViewById(R.id.leftbar_rl_my_wallet);
      layoutWallet.setOnClickListener(clickListener);

      RelativeLayout layoutFeedback = (RelativeLayout) layout.findViewById(R.id.layout_navigation_feed_back);
      feedbackBubble = (TextView) layout.findViewById(R.id.leftbar_tv_feedback_bubble);
      layoutFeedback.setOnClickListener(clickListener);

      RelativeLayout layoutSetting = (RelativeLayout) layout.findViewById(R.id.layout_navigation_setting);
      layoutSetting.setOnClickListener(clickListener);

      webContainer = layout.findViewById(R.id.fl_mine_web);
      refreshRedDot(false);
      // Registered here rather than in onCreate; sticky SimpleEvent and ShowPopupEvent posted
      // earlier are delivered on registration.
      EventBus.getDefault().register(this);
      setAntiAddictionState(PrefsStore.getTeenagerStatus());
      if (getActivity() != null && PrefsStore.isFeedbackShow(getActivity())) {
         feedbackBubble.setVisibility(View.VISIBLE);
      }
      if (PackageChecker.supportsMineWeb()) {
         // show/hide mine-web-view
         if (ClientConfig.getMineWebSwitch() == 1 && ClientConfig.getMineWebHeight() > 0
               && !TextUtils.isEmpty(ClientConfig.getMineWebUrl())) {
            webContainer.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webContainer.getLayoutParams();
            // The configured height is in dp and is converted to pixels for the layout params.
            params.height = DensityUtil.dp2px(getActivity(), ClientConfig.getMineWebHeight());
            webContainer.setLayoutParams(params);
            webFragment = MineWebFragment.newInstance();
            getChildFragmentManager()
                  .beginTransaction()
                  .add(R.id.fl_mine_web, webFragment)
                  .show(webFragment)
                  .commitAllowingStateLoss();
         } else {
            webContainer.setVisibility(View.GONE);
         }
      } else {
         webContainer.setVisibility(View.GONE);
      }
      EventReporter.reportSideEnter("click");
      userInfoFragment = (UserInfoFragment) getChildFragmentManager().findFragmentById(R.id.user_info);
      flowerCardFragment = (FlowerCardFragment) getChildFragmentManager().findFragmentById(R.id.flower_card);
      titleLayout = layout.findViewById(R.id.fl_user_title);
      scrollTitle = layout.findViewById(R.id.scroll_title);
      searchButton = (ImageView) layout.findViewById(R.id.iv_search_bar_user);
      searchButton.setVisibility(PackageChecker.supportsSearch() ? View.VISIBLE : View.GONE);
      searchButton.setOnClickListener(clickListener);
      // At a density of 3 this gives 210 px, so a scrollY of 210 or more shows the title bar.
      scrollThreshold = DensityUtil.dp2px(getActivity(), 70.0F);
      ScrollView scrollView = layout.findViewById(R.id.scroll_view);
      scrollView.setOnScrollChangeListener(this);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Only refreshes when visible; a hidden fragment is refreshed through onHiddenChanged
      // instead.
      if(isVisible() && webFragment != null){
         webFragment.refreshWebData();
      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
      LoginManager2.getInstance().removeEventListener(loginListener);
      handler.removeCallbacksAndMessages(null);
   }

   /**
    * On logout and on login success, the bubbles are cleared only while the hosting activity is
    * alive.
    */
   private LoginKey loginListener = new LoginKey("login_user_fragment") {
      @Override
      public void onLogout() {
         Activity activity = getActivity();
         if (activity != null && !activity.isFinishing()) {
            hideBubbles();
         }
      }

      @Override
      public void onLoginSuccess() {
         super.onLoginSuccess();
         Activity activity = getActivity();
         if (activity != null && !activity.isFinishing()) {
            hideBubbles();
         }
      }

      @Override
      public void onLoginFail(EMConstant.LoginFailEnum errorCode) {
         getActivity();
      }
   };

   private void onClick(View view) {
      Context context = view.getContext();
      switch (view.getId()) {
         case R.id.leftbar_rl_my_expert:
            EventLogger.getInstance().logEvent(new SideIncome(EMConstant.SideSource.click));
            startSingleTopActivity(context, MyExpertActivity.class);
            break;
         case R.id.dynamic:
            if (userInfoFragment != null) {
               EventLogger.getInstance().logEvent(AuthorPageEvent.ofSource("space"));
               userInfoFragment.loadUserInfoById();
            }
            break;
         case R.id.video:
            EventLogger.getInstance().logEvent(new SideMoment(EMConstant.SideSource.click));
            startSingleTopActivity(context, VideoTabActivity.class);
            break;
         case R.id.layout_navigation_activity:
            EventLogger.getInstance().logEvent(new SideActivity());
            openCampaign(context, false, "banner");
            // The message dot on the feed activity is cleared only if the feedback bubble is not
            // showing, so a pending feedback reply keeps it lit.
            if (feedbackBubble.getVisibility() != View.VISIBLE) {
               feedActivity.showMsgRedDot(false);
            }
            break;
         case R.id.layout_navigation_anti_addiction:
            TeenageEventLog.newInstance().setEventType("teen_teenage").send();
            AntiAddictionActivity.start(context,"teenage");
            break;
         case R.id.layout_navigation_setting:
            EventLogger.getInstance().logEvent(new SideSettings());
            startSingleTopActivity(context, UserSettingActivity.class);
            break;
         case R.id.leftbar_rl_my_wallet:
            EventLogger.getInstance().logEvent(new SideWallet(EMConstant.SideSource.click));
            CampaignActivity.start("https://h5.app.example/walletGC/", EMConstant.LoginPageSource.wallet);

            break;
         case R.id.layout_navigation_feed_back:
            startSingleTopActivity(context, FeedbackActivity.class);
            hideBubbles();
            break;
         case R.id.iv_search_bar_user:
            ARouter.getInstance().build("/act/barSearch").navigation();
            break;
         default:
            break;
      }
   }



   private void startSingleTopActivity(Context context, Class<?> cla) {
      Intent intent = new Intent(context, cla);
      // SINGLE_TOP reuses an instance already on top instead of stacking a duplicate on repeated
      // taps.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
   }

   private void openCampaign(Context context, boolean fromFeed, String fromSource) {
      // Always passes a null URL, so the configured activity address is used.
      openCampaignWithSource(context, fromFeed, null, fromSource);
   }

   /**
    * 打开活动页面
    * @param fromFeed 是否从首页feed打开
    * @param url 为空时按fromFeed取配置的活动地址
    */
   private void openCampaignWithSource(Context context, boolean fromFeed, String url, String fromSource) {
      // A missing URL is filled from config, with the feed or side address chosen by fromFeed.
      // Opening from the side panel also marks the red corner as read and updates the feed
      // activity's dot.
      if (TextUtils.isEmpty(url)) {
         url = fromFeed ? ClientConfig.getActivityUrlFeed(context)
               : ClientConfig.getActivityUrl(context);

         if (!fromFeed) {
            refreshRedDot(true);
            feedActivity.updateMyRedDot(true);
         }
      }
      // The login page source is always feed, whatever fromFeed is; fromSource is passed on as the
      // tag.
      CampaignActivity.startWithTag(url, EMConstant.LoginPageSource.feed, fromSource);
   }

   @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
   public void onAtyFinishEvent(SimpleEvent event) {
      // Removing the sticky event means it is handled once and not redelivered to a later
      // registration.
      EventBus.getDefault().removeStickyEvent(event);
      if (leftDrawer != null) {
         leftDrawer.onAtyFinish();
         refreshRedDot(false);
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void antiAddiction(ToggleEvent event) {
      // Only positions 0 and 1 change the drawer state; any other value is ignored.
      switch (event.position) {
         case 0:
            setAntiAddictionState(0);
            break;
         case 1:
            setAntiAddictionState(1);
            break;
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onEventMainThread(SequenceEvent event) {

      // A positive sequence shows the feedback bubble; zero or negative clears it through
      // hideBubbles, which may also clear the message dot.
      if (event.getSequence() > 0) {
         feedbackBubble.setVisibility(View.VISIBLE);
      } else {
         hideBubbles();
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onUserSignSuccess(com.lorvidor.lazymelon.user.growth.event.SignResultEvent event) {
      if (webFragment != null) {
         webFragment.refreshWebData();
      }
   }

   @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
   public void onShowPopup(ShowPopupEvent showPopupEvent) {
      EventBus.getDefault().removeStickyEvent(showPopupEvent);
      // Posting defers the popup to a later main-loop turn, after event delivery finishes, and
      // ties it to the handler cleared in onDestroy.
      handler.post(this::showPopup);
   }

   private void showPopup() {
      // The popup is anchored on the web container, so that view must already be set by initData.
      MaskPopup popup = new MaskPopup(getActivity(), webContainer);
      // Dismissing the popup posts a SignEvent on the default bus.
      popup.setOnDismissListener(UserFragment::postGrowthEvent);
      popup.show();
   }

   private static void postGrowthEvent() {
      EventBus.getDefault().post(new com.lorvidor.lazymelon.user.growth.event.SignEvent());
   }

   @Override
   public void handleWeakMessage(Message msg) {
   }

   public void setNickname(AuthorInfoRsp info) {
      // Fills the compact title that appears once the page scrolls past scrollThreshold.
      scrollTitle.setText(info.getNickName());
   }

   private void setAntiAddictionState(int state) {
      leftDrawer.setAntiAddiction(state);
   }

   /**
    * Compares the config version with the last stored one. For example, config 3 and stored 2
    * shows the drawer bubble, and with lastIsRead true 3 is stored first, so 3 > 3 fails and the
    * bubble hides. Without a stored value the default 0 makes any positive version show.
    */
   private void refreshRedDot(boolean lastIsRead) {
      if (getActivity() == null) {
         return;
      }
      int newVersion = ClientConfig.getMyRedCornerVersion(getActivity());
      if (lastIsRead) {
         PrefsStore.putInt(getActivity(), "SP_ACTIVITY_GUIDE", "side_red_corner", newVersion);
      }

      int oldVersion = PrefsStore.getInt(getActivity(), "SP_ACTIVITY_GUIDE", "side_red_corner", 0);
      V8Log.logDebug("UserFragment", newVersion > oldVersion);
      leftDrawer.setBubbleTextViewVisible(newVersion > oldVersion ? View.VISIBLE : View.GONE);
   }

   private void hideBubbles() {
      if (feedbackBubble != null) {
         feedbackBubble.setVisibility(View.GONE);
      }
      // The message dot is cleared only when the activity bubble is not visible as well, so both
      // indicators must be gone.
      if (activityBubble != null && activityBubble.getVisibility() != View.VISIBLE) {
         feedActivity.showMsgRedDot(false);
      }
   }

   @Override
   public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
      if (scrollY >= scrollThreshold) {
         titleLayout.setVisibility(View.VISIBLE);
      } else {
         titleLayout.setVisibility(View.GONE);
      }
   }

   @Override
   public void onHiddenChanged(boolean isHidden) {
      // Reloads the user info, web data and flower card only when the fragment becomes shown while
      // still added and attached.
      if (!isHidden && isAdded() && !isDetached()) {
         if (userInfoFragment != null) {
            userInfoFragment.loadUserInfo();
         }
         if (webFragment != null) {
            webFragment.refreshWebData();
         }
         if (flowerCardFragment != null) {
            flowerCardFragment.refresh();
         }
      }
   }

}
