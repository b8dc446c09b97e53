/*
 * Hosts the chat room square: a banner, a row of category tabs and a swipe-locked pager with one
 * ClassifyRoomListFragment per tab, plus a random-room entry dialog. Setup is deferred: the first
 * lifecycleShow runs initChat, which inflates the stub layout, binds the views, registers the
 * EventBus, login and MQTT callbacks and asks the presenter to load. setBanner, resetTab, netError
 * and netResume touch views bound in initChat, so they only work after it has run. Tab selection,
 * lifecycleShow and lifecycleHide keep voice playback on at most the selected page, and onDestroy
 * undoes the registrations made in initChat.
 */
package com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.chatgroup.ChatManager;
import com.lorvidor.lazymelon.chatgroup.adapter.RoomListBPagerAdapter;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomEntryView;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomEntryViewReporter;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListPresenter;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListRefreshEvent;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomViewImpl;
import com.lorvidor.lazymelon.chatgroup.model.BannerModel;
import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.chatgroup.model.GroupTab;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.chatgroup.view.NoScrollViewPager;
import com.lorvidor.lazymelon.chatgroup.view.list_view.CoordinatorTabLayout;
import com.lorvidor.lazymelon.chatgroup.view.list_view.OnTabSelectedListener;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.eventbus.NameEvent;
import com.lorvidor.lazymelon.eventbus.TitleEvent;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.view.DefaultView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.mqtt.MQTTManager;
import com.zalretor.voice_live.config.TaskRunner;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomListBFragment extends RoomListFragment implements FeedLoadListener, LifecycleVisibility,
		LifecycleObserverProvider {

	private final String TAG = RoomListBFragment.class.getSimpleName();
	private NoScrollViewPager mViewPager;
	public DefaultView viewError;
	private RelativeLayout rlAnim;
	private LottieAnimationView lottie;
	private ViewStub mViewStub;
	private CoordinatorTabLayout mCoordinatorTabLayout;
	private RoomListBPagerAdapter roomListBPagerAdapter;
	/**
	 * Copy of the tabs last passed to resetTab, so tab position i, groupTabs index i and
	 * listFragments index i all refer to the same category.
	 */
	private ArrayList<GroupTab> groupTabs = new ArrayList<>();
	private SimpleDialog randomDialog;
	/**
	 * Holds the time in milliseconds when the random dialog was last shown, and is set back to 0
	 * when it is dismissed.
	 */
	private long showRandomDialogTime = 0;
	private final String RANDOM_TAG = "RANDOM_SHOW_DIALOG";
	/**
	 * In this file it only carries the delayed auto random-enter task, so
	 * removeCallbacksAndMessages(null) cancels exactly that task.
	 */
	Handler handler = new Handler();
	/**
	 * True from lifecycleShow until lifecycleHide, and read by isForeground().
	 */
	private boolean isForeground = false;
	/**
	 * One page per tab, rebuilt on every non-empty resetTab; the pager adapter gets this same
	 * list.
	 */
	private List<ClassifyRoomListFragment> listFragments = new ArrayList<>();
	private RoomListPresenter roomListPresenter;
	private RoomViewUIBImpl impl;
	private EMConstant.GroupChatSource source;
	private RoomEntryView presenterView;
	/**
	 * Set once initChat has run, so the stub inflation and callback registrations happen only once
	 * even though lifecycleShow repeats.
	 */
	private boolean inited;
	/**
	 * Guards setupTabLayout so it runs on the first resetTab only, however many times the tabs are
	 * reset.
	 */
	private boolean tabListenerAdded;


	@Override
	public void initData() {
		super.initData();
		setTopBarHeight(DensityUtil.dp2px(mActivity, 100.0F));
		StatusBarUtils.setDarkStatusBar(getActivity().getWindow());
		if (LifecycleHelper.isChatTabShow(getContext())){
			lifecycleShow("");
			LogReporter.getInstance().reportEvent("chat_square_enter",EMConstant.GroupChatSource.main.name());
		}
	}

	@Override
	protected RoomListPresenter createPresenter() {
		roomListPresenter = new RoomListBPresenter();
		return roomListPresenter;
	}

	/**
	 * 随机入群
	 */
	private void clickRandomEnterRoom() {
		// The dialog is shown before the request is sent; showing it also cancels any pending
		// auto-enter task.
		showRandomLoadingView();
		mPresenter.randomEnterChatRoom();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Runs only while visible and only if the user has never entered a room; schedules one
	 * automatic random enter 2500 ms later.
	 */
	public void loadingEnd(RoomInfo roomInfo) {
		if (getUserVisibleHint() && !ClientConfig.isFirstEnterChatRoom()) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Visibility is checked again because the user may have left during the delay;
					// the first-enter flag is written only when the task really fires, so a
					// cancelled attempt is retried on the next loadingEnd.
					if (getUserVisibleHint()) {
						ClientConfig.setFirstEnterChatRoom(AppManger.getInstance().getApp());
						clickRandomEnterRoom();
					}
				}
			}, 2500);
		}
	}

	@Override
	protected Object getPresenterView() {
		RoomEntryViewReporter reporter = new RoomEntryViewReporter();
		impl = new RoomViewUIBImpl(this);
		// The presenter gets one view built from the reporter and the UI implementation.
		// presenterView is also paused and resumed by the lifecycle callbacks.
		presenterView = ClassifyRoomListPresenter.zipView(RoomViewImpl.class, new RoomViewImpl[]{reporter, impl});
		return presenterView;
	}

	@Override
	protected int getContentViewId() {
		// This layout holds only the ViewStub that initChat inflates into the real list UI.
		return R.layout.fragment_chat_room_list_b;
	}

	/**
	 * Returns quietly if the tab layout has no banner view; a null or empty list hides the banner
	 * instead of leaving old images on screen.
	 */
	public void setBanner(final List<BannerModel.BannersBean> banners) {
		Banner banner = mCoordinatorTabLayout.getBanner();
		if (banner == null) {
			return;
		}
		if (banners == null || banners.isEmpty()) {
			banner.setVisibility(View.GONE);
		} else {
			banner.a(new ImageLoader() {
				@Override
				public void displayImage(Context context, Object path, ImageView imageView) {
					// Images load through ImageLoader2 with a listener that returns false in both
					// callbacks, so the image loader still places the result or failure itself.
					ImageLoader2.with(imageView).load(path)
							.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
									return false;
								}
							})
							.into(imageView);
				}
			});
			banner.a(1);
			// ViewOutlineProvider and setClipToOutline exist only from API 21, so older devices
			// get square banner corners instead of the 4dp rounding.
			if (Build.VERSION.SDK_INT >= 21) {
				banner.setOutlineProvider(new ViewOutlineProvider() {
					@Override
					public void getOutline(View view, Outline outline) {
						outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), DensityUtil.dp2px(getActivity(), 4.0F));
					}
				});
				banner.setClipToOutline(true);
			}
			// URLs and titles are filled in banner order, so index i in both lists matches
			// banners.get(i), which the click handler depends on.
			List<String> imgUrls = new ArrayList<>();
			List<String> titles = new ArrayList<>();
			for (BannerModel.BannersBean bannersBean : banners) {
				imgUrls.add(bannersBean.getPicUrl());
				titles.add(bannersBean.getTitle());
			}
			banner.a(new com.youth.banner.a.b() {
				@Override
				public void OnBannerClick(int position) {
					// The clicked position indexes the captured banners list; for example,
					// clicking the third image opens banners.get(2).getLinkUri() in
					// CampaignActivity.
					CampaignActivity.start(banners.get(position).getLinkUri(),
							EMConstant.LoginPageSource.Login);
					LogReporter.getInstance().reportEvent(MainApplication.getInstance(),"chat_square_banner_clk","");
				}
			});
			banner.b(imgUrls);
			banner.a(titles);
			banner.a(1);
			banner.a();
			// The banner is made visible only after images, titles and click handling are set.
			banner.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Toolbar and tab strip always change together; resetTab, netError and netResume all go
	 * through this method.
	 */
	public void setTabVisible(boolean visible) {
		rootView.findViewById(R.id.toolbar).setVisibility(visible ? View.VISIBLE : View.GONE);
		mCoordinatorTabLayout.getTabLayout().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void resetTab(final List<GroupTab> tabs) {
		// A null or empty list hides the tabs and returns early, leaving the old pages and
		// groupTabs untouched.
		if (null == tabs || tabs.size() <= 0) {
			setTabVisible(false);
			return;
		} else {
			setTabVisible(true);
		}
		// Fresh page instances are made for every reset, so pages from an earlier tab list are
		// dropped from listFragments.
		listFragments.clear();
		for (int i = 0; i < tabs.size(); i++) {
			ClassifyRoomListFragment listFragment = ClassifyRoomListFragment.newInstance();
			listFragments.add(listFragment);
		}

		groupTabs.clear();
		groupTabs.addAll(tabs);
		// The listener captures the tabs argument for its range checks and reads groupTabs for the
		// data; both hold the same items after the copy above.
		mCoordinatorTabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab, int position) {
				// Positions outside the current tab count are ignored, which guards the list
				// lookups below.
				if (position < 0 || position >= tabs.size()) {
					return;
				}
				// Every tab built below has the view_tab_chat_view custom view, so the tv_tab
				// lookup finds the label.
				TextView textView = ((TextView) tab.getCustomView().findViewById(R.id.tv_tab));
				textView.setTextColor(getResources().getColor(R.color.color_chat_group_list_tab_text));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				textView.setBackground(getResources().getDrawable(R.drawable.tab_round_red));
				GroupTab groupTab = groupTabs.get(position);
				// The page is told its tab and index before pageVisible so it loads the right
				// category.
				if (listFragments.get(position) != null) {
					listFragments.get(position).setCurrentTab(groupTab);
					listFragments.get(position).setCurrentPosition(position);
					listFragments.get(position).pageVisible();
				}
				HashMap<String, Object> params = new HashMap<>();
				params.put("tab_id", groupTab.getTab_id());
				LogReporter.getInstance().reportEvent("group_square_tag_clk", "", params);

				//切换语音
				stopVoice();
				// stopVoice also stops the newly selected page, so after this call only the
				// selected position is playing.
				startVoice(position);

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab, int position) {
				if (position < 0 || position >= tabs.size()) {
					return;
				}
				TextView textView = ((TextView) tab.getCustomView().findViewById(R.id.tv_tab));
				textView.setTextColor(getResources().getColor(R.color.color_FF333333));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				textView.setBackground(getResources().getDrawable(R.drawable.tab_round_white));
				if (listFragments.get(position) != null) {
					// Only pages that have already loaded are cancelled when they lose selection.
					if (listFragments.get(position).isHasLoaded()) {
						listFragments.get(position).cancel();
					}
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab, int position) {
			}
		});

		// Page 0 is set up before the pager shows it, and the square-enter event is reported with
		// the first tab's id, using an empty source name when no source has been received.
		if (listFragments.get(0) != null && groupTabs.get(0) != null) {
			listFragments.get(0).setCurrentTab(groupTabs.get(0));
			listFragments.get(0).setCurrentPosition(0);
			HashMap<String, Object> params = new HashMap<>();
			params.put("tab_id", groupTabs.get(0).getTab_id());
			LogReporter.getInstance().reportEvent("chat_square_enter",
					null == source ? "" : source.name(), params);
		}
		// The limit equals the tab count, so with 5 tabs every page stays alive off screen and
		// keeps its loaded state while the user switches tabs.
		mViewPager.setOffscreenPageLimit(tabs.size());
		roomListBPagerAdapter.setFragments(listFragments);

		// The adapter is told about the new fragments before the tabs are rebuilt below.
		mViewPager.getAdapter().notifyDataSetChanged();
		// Old tabs are removed first, so a second resetTab replaces the strip rather than
		// appending to it.
		mCoordinatorTabLayout.getTabLayout().removeAllTabs();
		for (int i = 0; i < tabs.size(); i++) {
			TabLayout.Tab tab = mCoordinatorTabLayout.getTabLayout().newTab();
			View inflate = View.inflate(getContext(), R.layout.view_tab_chat_view, null);
			TextView textView = (TextView) inflate.findViewById(R.id.tv_tab);
			textView.setText(tabs.get(i).getTab_name());
			// The first tab gets the selected style up front, matching the selection made at the
			// end of this method.
			if (i == 0) {
				textView.setTextColor(getResources().getColor(R.color.color_chat_group_list_tab_text));
				textView.setBackground(getResources().getDrawable(R.drawable.tab_round_red));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			} else {
				textView.setBackground(getResources().getDrawable(R.drawable.tab_round_white));
				textView.setTextColor(getResources().getColor(R.color.color_FF333333));
				textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			}
			tab.setCustomView(inflate);
			mCoordinatorTabLayout.getTabLayout().addTab(tab);
		}
		// Each setupTabLayout call adds another forwarding wrapper, so it runs once.
		if (!tabListenerAdded) {
			tabListenerAdded = true;
			mCoordinatorTabLayout.setupTabLayout();
		}
		// The first tab is always the selected one after a reset, whichever tab was selected
		// before.
		mCoordinatorTabLayout.getTabLayout().getTabAt(0).select();

	}

	/**
	 * 显示随机入群弹窗
	 */
	private void showRandomLoadingView() {
		// The dialog is created once and reused; if it is already on screen the call returns
		// without showing it again.
		if (randomDialog == null) {
			randomDialog = SimpleDialog.newInstance().setLayoutRes(R.layout.square_view_chat_room_random_enter);
		}
		if (randomDialog.isAdded() && randomDialog.isVisible()) {
			return;
		}
		// A manual tap cancels the pending 2500 ms auto-enter so the dialog is not shown twice.
		handler.removeCallbacksAndMessages(null);
		showRandomDialogTime = System.currentTimeMillis();
		randomDialog.setViewConverter(new ViewConverter() {
			@Override
			protected void convertView(ViewHolder holder, final DialogFragment dialog) {
				holder.findView(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismissAllowingStateLoss();
							LogReporter.getInstance().reportEvent("group_shuffle_card_close", "",
									new HashMap<String, Object>());
						}
					}
				});
			}
		}).setShowBottom(false).setDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Resetting the time to 0 marks that no random dialog is showing.
				showRandomDialogTime = 0;
			}
		}).setWidth(165)
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
				.setOutCancel(false).showWithTag(getChildFragmentManager(), RANDOM_TAG);
	}

	public void dismissRandomChooseRoomDialog() {
		// Dismisses only a visible dialog; lifecycleHide and onDestroy use this.
		if (randomDialog != null && randomDialog.isVisible()) {
			randomDialog.dismissAllowingStateLoss();
		}
	}

	public void dismissRandomChooseRoomDialog(boolean rightNow, ChatGroup chatGroup) {
		if (randomDialog == null) {
			return;
		}
		// Any pending auto-enter is cancelled first, whether or not a room is opened.
		handler.removeCallbacksAndMessages(null);
		// A room opens only if the caller asks for it, a group was found and the fragment is
		// visible; it opens with the shuffle source, and the dialog is dismissed in every case.
		if (rightNow && chatGroup != null && getUserVisibleHint()) {
			Toaster.show(AppManger.getInstance().getApp(), ClientConfig.getChatroomEnterRandomToast(
					AppManger.getInstance().getApp()));
			ChatGroupActivity.start(getActivity(), chatGroup.getGroup_infos().getGroup_id(), EMConstant.GroupChatSource.shuffle, chatGroup.getGroup_infos());
		}
		randomDialog.dismissAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		// Voice is stopped and pending posts, the dialog and every registration made in initChat
		// are cleared before super.onDestroy runs.
		stopVoice();
		handler.removeCallbacksAndMessages(null);
		msgHandler.removeCallbacksAndMessages(null);
		dismissRandomChooseRoomDialog();
		// The same "chatroom" key used in initChat identifies the callback to remove.
		MQTTManager.getInstance().unregisterMsgCallBack("chatroom", mqttCallBack);
		TaskRunner.stopTask();
		LoginManager2.getInstance().removeEventListener(mLoginCallBackWrapper);
		EventBus.getDefault().unregister(this);
		StatusBarUtils.setLightStatusBar(getActivity().getWindow());
		super.onDestroy();
	}

	@Override
	public void lifecycleHide(String host) {
		if (rootView == null) {
			return;
		}
		presenterView.onPause();
		isForeground = false;
		if (mCoordinatorTabLayout != null && mCoordinatorTabLayout.getBanner() != null) {
			mCoordinatorTabLayout.getBanner().c();
		}
		handler.removeCallbacksAndMessages(null);
		dismissRandomChooseRoomDialog();
		//暂停语音
		stopVoice();
	}

	/**
	 * 停止所有语音
	 */
	private void stopVoice() {
		// Only pages that have loaded are told to stop.
		if (null == listFragments) {
			return;
		}
		for (int i = 0; i < listFragments.size(); i++) {
			if (listFragments.get(i) != null) {
				if (listFragments.get(i).isHasLoaded()) {
					listFragments.get(i).stopVoice();
				}
			}
		}
	}

	/**
	 * 开始对应位置语音
	 */
	private void startVoice(int position) {
		// A position outside the list is ignored, including -1, which getSelectedTabPosition
		// returns when no tab is selected.
		if (null == listFragments) {
			return;
		}
		if (position >= 0 && position < listFragments.size()) {
			if (listFragments.get(position) != null) {
				if (listFragments.get(position).isHasLoaded()) {
					listFragments.get(position).startVoice();
				}
			}
		}
	}

	/**
	 * After a successful login it refreshes the like count and the user's own voice room entrance;
	 * it is added in initChat and removed in onDestroy.
	 */
	private LoginKey mLoginCallBackWrapper = new LoginKey(RoomListBFragment.class.getSimpleName()) {
		@Override
		public void onLoginSuccess() {
			mPresenter.refreshLikeNum();
			mPresenter.showMyVoiceRoomEntrance();
		}
	};

	private void initChat() {
		// Launch arguments are handled first; since the tab views are not bound yet, enterChatRoom
		// reports the enter event without a tab_id.
		refreshData(getArguments());
		// The isRegistered check prevents the exception EventBus throws when the same subscriber
		// registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (rootView == null) {
			return;
		}
		mViewStub = (ViewStub) rootView.findViewById(R.id.roomlist_stub);
		// A ViewStub can be inflated only once, which the inited flag in lifecycleShow ensures.
		mViewStub.inflate();

		mCoordinatorTabLayout = (CoordinatorTabLayout) rootView.findViewById(R.id.coordinatortablayout);
		mViewPager = (NoScrollViewPager) rootView.findViewById(R.id.vp);
		roomListBPagerAdapter = new RoomListBPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(roomListBPagerAdapter);
		viewError = (DefaultView) rootView.findViewById(R.id.comment_web_error);
		lottie = (LottieAnimationView) rootView.findViewById(R.id.lav_xgroup_loading);
		rlAnim = (RelativeLayout) rootView.findViewById(R.id.rl_anim);
		// Tapping the error view hides it, shows the loading animation again and retries the load.
		viewError.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewError.setVisibility(View.GONE);
				rlAnim.setVisibility(View.VISIBLE);
				mPresenter.load();
			}
		});
		// The loading animation shows until the presenter reports success or failure through
		// netResume or netError.
		rlAnim.setVisibility(View.VISIBLE);
		viewError.setVisibility(View.GONE);

		// The pager is linked before any tabs exist; resetTab fills the tabs later.
		mCoordinatorTabLayout.setupWithViewPager(mViewPager);
		rootView.findViewById(R.id.ll_open_chat_room).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRandomEnterRoom();
			}
		});
		mPresenter.load();
		LoginManager2.getInstance().addEventListener(mLoginCallBackWrapper);
		TaskRunner.runTask();
		mPresenter.preLoadGift();
		MQTTManager.getInstance().registerMsgCallBack("chatroom", mqttCallBack);
	}

	@Override
	public void lifecycleShow(String host) {
		DebugLogger.logDebug("room list lifecycleShow 111");
		if (rootView == null) {
			return;
		}
		if (!inited) {
			initChat();
			ChatManager.get().preInitRongCloud();
			inited = true;
		}
		// Every show resumes the presenter view, refreshes the like count and restarts voice on
		// the selected tab, undoing lifecycleHide.
		presenterView.onResume();
		isForeground = true;
		if (mCoordinatorTabLayout.getBanner() != null) {
			mCoordinatorTabLayout.getBanner().b();
		}
		if (mPresenter != null) {
			mPresenter.refreshLikeNum();
		}
		int selectedTabPosition = mCoordinatorTabLayout.getTabLayout().getSelectedTabPosition();
		//重新开启语音
		startVoice(selectedTabPosition);
	}

	public boolean isForeground() {
		return isForeground;
	}

	@Subscribe
	public void onRefresh(RoomListRefreshEvent refreshEvent) {
		if (roomListBPagerAdapter != null) {
			for (int i = 0; i < listFragments.size(); i++) {
				if (listFragments.get(i) != null) {
					if (listFragments.get(i).isHasLoaded()) {
						listFragments.get(i).loadDataRefresh();
					}
				}
			}
		}
	}

	/**
	 * 网络恢复 显示tab
	 */
	public void netResume() {
		if (rootView == null) {
			return;
		}
		// Network recovery shows the random-entry button and tabs and hides both the error and
		// loading views.
		rootView.findViewById(R.id.ll_open_chat_room).setVisibility(View.VISIBLE);
		setTabVisible(true);
		viewError.setVisibility(View.GONE);
		rlAnim.setVisibility(View.GONE);
	}

	/**
	 * 网络出错 隐藏tab
	 */
	public void netError() {
		if (rootView == null) {
			return;
		}
		// The opposite of netResume: the entry button and tabs hide and only the error view, which
		// retries on tap, stays visible.
		rootView.findViewById(R.id.ll_open_chat_room).setVisibility(View.GONE);
		setTabVisible(false);
		viewError.setVisibility(View.VISIBLE);
		rlAnim.setVisibility(View.GONE);
	}

	@Override
	public void refreshData(Bundle bundle) {
		// Needs both a bundle and a created view; otherwise nothing is opened and no event is
		// reported.
		if (bundle == null) {
			return;
		}
		if (rootView == null) {
			return;
		}
		enterChatRoom(bundle);
	}

	public void enterChatRoom(Bundle bundle) {
		// A missing or finishing activity stops everything here, including the event report.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		Serializable sourceExtra = bundle.getSerializable("source");
		// The deep link is followed only when "source" is a GroupChatSource; a url takes priority
		// over group_id, and if source is absent the earlier value is kept.
		if (sourceExtra instanceof EMConstant.GroupChatSource) {
			source = (EMConstant.GroupChatSource) sourceExtra;
			String url = bundle.getString("url");
			String group_id = bundle.getString("group_id");
			if (!TextUtils.isEmpty(url)) {
				CampaignActivity.start(url, EMConstant.LoginPageSource.group_chat);
			} else if (!TextUtils.isEmpty(group_id)) {
				ChatGroupActivity.start(getActivity(), group_id, source);
			}
		}
		//上报事件
		HashMap<String, Object> params = new HashMap<>();
		// The event is always reported; tab_id is added only when a tab in range is selected, for
		// example 3 tabs with selection 1 gives groupTabs.get(1)'s id, while -1 gives none.
		if (mCoordinatorTabLayout == null || mCoordinatorTabLayout.getTabLayout() == null
				|| groupTabs == null || groupTabs.size() <= 0) {
			LogReporter.getInstance().reportEvent("chat_square_enter",
					null == source ? "" : source.name(), params);
			return;
		}
		int selectedTabPosition = mCoordinatorTabLayout.getTabLayout().getSelectedTabPosition();
		if (selectedTabPosition < 0 || selectedTabPosition >= groupTabs.size()) {
			LogReporter.getInstance().reportEvent("chat_square_enter",
					null == source ? "" : source.name(), params);
			return;
		}
		GroupTab groupTab = groupTabs.get(selectedTabPosition);
		params.put("tab_id", groupTab.getTab_id());
		LogReporter.getInstance().reportEvent("chat_square_enter",
				null == source ? "" : source.name(), params);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void groupDismiss(TitleEvent titleEvent) {
		if (rootView == null) {
			return;
		}
		if (titleEvent != null) {
			Toaster.show(getActivity(), "这个群已不存在，去别的群转转吧~");
			if (listFragments != null) {
				for (ClassifyRoomListFragment fragment : listFragments) {
					if (fragment != null && fragment.isHasLoaded()) {
						fragment.removeGroup(titleEvent.getTitle());
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void groupToast(NameEvent titleEvent) {
		if (rootView == null) {
			return;
		}
		if (titleEvent == null || getActivity() == null || getActivity().isFinishing()) {
			return;
		}

		if (!TextUtils.isEmpty(titleEvent.getName())) {
			Toaster.show(getActivity(), titleEvent.getName());
		}

	}

	@Override
	public LifecycleVisibility getLifecycleObserver() {
		return this;
	}
}
