/*
 * Shows a topic page: a collapsing header with the topic's title, description, owner, participant
 * count and a follow button, above a TopicFragment that lists the topic's content. The topic id
 * comes from the long extra "POST___ID", which initPresenter and showTopicFragment read
 * separately. The activity's presenter is handed a TopicActivityView that wraps the fragment.
 * bindTopicDetail, updateFollowState and showErrorView are public methods that refresh the header
 * from a loaded detail, from the follow flag and for the error state. Follow and add actions go
 * through checkLogin first, and page enter, follow, unfollow and leave events are reported with
 * the topic id.
 */
package com.zalretor.square.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.login.quicklogin.EventLogger;
import com.lorvidor.lazymelon.uikit.app.BaseMVPActivity;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.StatusBarUtil;
import com.lorvidor.lazymelon.view.DefaultView;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.square.presenter.impl.TopicPresenter;
import com.zalretor.square.topic.view.TopicActivityView;
import com.zalretor.square.network.entity.TopicDetail;
import com.zalretor.square.util.AppBarStateChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 话题页
 */
public class TopicActivity extends BaseMVPActivity {

	/**
	 * Found by the tag "TopicFragment" or created in showTopicFragment; every use checks that it
	 * is a TopicFragment before casting.
	 */
	private Fragment fragment;

	private Toolbar toolbar;

	private TextView userNameText;

	private TextView contentText;

	private ImageView addButton;

	private TextView partText;

	private TextView followButton;

	private ImageView backgroundImage;

	private TopicPresenter presenter;

	private DefaultView errorView;

	private CollapsingToolbarLayout collapsingToolbar;

	private AuthorLayout authorLayout;

	private LinearLayout userLayout;
	/**
	 * Last detail passed to bindTopicDetail; null until a non-null detail arrives, and the follow
	 * click treats null as not followed.
	 */
	private TopicDetail topicDetail;

	private AppBarLayout appBar;

	/**
	 * Height in pixels; 0 leaves the toolbar's top margin unchanged in initViews.
	 */
	private int statusBarHeight;

	/**
	 * Reset on every onResume, so onStop measures only the latest visible stretch.
	 */
	private long enterTime;

	/**
	 * 0 when the intent has no "POST___ID" extra.
	 */
	private long topicId;

	@Override
	protected BasePresenter createPresenter() {
		return initPresenter();
	}

	/**
	 * The extra key must match the one read in initPresenter and showTopicFragment;
	 * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application start this page.
	 */
	public static void start(Context context, long topicId) {
		Intent intent = new Intent(context, TopicActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("POST___ID", topicId);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Any exception while reading the id or logging is caught, so a presenter is still returned; a
	 * missing extra gives topic id 0.
	 */
	protected TopicPresenter initPresenter() {
		presenter = new TopicPresenter();
		try {
			topicId = getIntent().getLongExtra("POST___ID", 0);
			presenter.setTopicId(topicId);//设置话题id

			HashMap<String,Object> map=new HashMap<>();
			map.put("topic_id", topicId);
			EventLogger.getInstance().reportEvent("square_topic_page_enter","",map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return presenter;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		// Computed before initViews, which uses it to offset the toolbar.
		statusBarHeight = StatusBarUtil.getStatusBarHeight(AppManger.getInstance().getApp());
		setContentView(R.layout.square_activity_topic);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds the view wiring; showTopicFragment reuses the fragment already registered under
		// its tag instead of adding a second one.
		statusBarHeight = StatusBarUtil.getStatusBarHeight(AppManger.getInstance().getApp());
		initViews();
	}

	private void initViews() {
		addButton = findViewById(R.id.iv_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkLogin returns true after opening the login dialog, so this click is dropped
				// and must be repeated after login.
				if (checkLogin()) {
					return;
				}
				ARouter.getInstance().build("/square/trend").navigation();
			}
		});
		collapsingToolbar = findViewById(R.id.collapsingToolbar);
		collapsingToolbar.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
		collapsingToolbar.setExpandedTitleTypeface(Typeface.DEFAULT_BOLD);
		contentText = findViewById(R.id.tv_topic_content);
		authorLayout = findViewById(R.id.iv_user_head);
		userNameText = findViewById(R.id.tv_topic_user_name);
		partText = findViewById(R.id.tv_part);
		userLayout = findViewById(R.id.ll_user);
		followButton = findViewById(R.id.tv_attention);
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					return;
				}
				HashMap<String, Object> map = new HashMap<>();
				String eventName;
				// Example: is_follow 1 sends followTopic(0) with the unfollow event; any other
				// value, or no detail yet, sends followTopic(1) with the follow event. The
				// button's look is not changed here but by updateFollowState.
				if (topicDetail != null && topicDetail.getIs_follow() == 1) {
					eventName = "square_topic_page_unfollow";
					presenter.followTopic(0);
				} else {
					eventName = "square_topic_page_follow";
					presenter.followTopic(1);
				}
				map.put("topic_id", topicId);
				EventLogger.getInstance().reportEvent(eventName, "", map);
			}
		});
		errorView = findViewById(R.id.error_view);
		errorView.setVisibility(View.GONE);
		errorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.VISIBLE);
				presenter.loadTopicDetail();
				if (fragment != null && fragment instanceof TopicFragment) {
					((TopicFragment) fragment).reload();
				}
			}
		});

		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backgroundImage = findViewById(R.id.iv_topic_bg);
		appBar = findViewById(R.id.app_bar);
		// The description and owner row fade with the header: fully opaque when expanded,
		// invisible when collapsed, and in between the listener's percentage is used as alpha, so
		// 0.5 leaves them half transparent.
		appBar.addOnOffsetChangedListener(new AppBarStateChangeListener() {
			@Override
			public void onStateChanged(AppBarLayout appBarLayout, State state, float percentage) {
				if (state == State.EXPANDED) {
					//拉开
					contentText.setAlpha(1f);
					userLayout.setAlpha(1f);
				} else if (state == State.COLLAPSED) {
					//折叠
					contentText.setAlpha(0f);
					userLayout.setAlpha(0f);
				} else {
					contentText.setAlpha(percentage);
					userLayout.setAlpha(percentage);
				}
			}
		});
		// Must run before the setView call below, because it assigns fragment.
		showTopicFragment();
		// Pushes the toolbar down by the status bar height so its content starts below the status
		// bar.
		if (statusBarHeight != 0) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
			layoutParams.topMargin = statusBarHeight;
			toolbar.setLayoutParams(layoutParams);
		}
		if (fragment instanceof TopicFragment) {
			// The activity's presenter pushes its results through a view wrapping the fragment;
			// initViews also relies on presenter having been created already through
			// createPresenter.
			presenter.setView(new TopicActivityView((TopicFragment) fragment));
		}
	}

	@Override
	protected void onPostCreate(@Nullable Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Posted, so it runs after the first layout has measured the toolbar.
		toolbar.post(new Runnable() {
			@Override
			public void run() {
				layoutErrorView();
			}
		});
	}

	/**
	 * Example: status bar 72 px plus a measured toolbar of 168 px gives a top margin of 240 px, so
	 * the error view starts below the toolbar; any exception, such as non-margin layout params, is
	 * only printed.
	 */
	private void layoutErrorView() {
		try {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) errorView.getLayoutParams();
			layoutParams.topMargin = statusBarHeight + toolbar.getMeasuredHeight();
			errorView.setLayoutParams(layoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reusing the tagged fragment avoids stacking a second copy; commitNowAllowingStateLoss runs
	 * the transaction before returning, so fragment is attached when initViews continues, and does
	 * not throw after state has been saved.
	 */
	private void showTopicFragment() {
		fragment = getSupportFragmentManager().findFragmentByTag("TopicFragment");
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (fragment != null) {
			transaction.show(fragment);
		} else {
			Bundle bundle = new Bundle();
			if (getIntent() != null) {
				bundle.putLong("POST___ID", getIntent().getLongExtra("POST___ID", 0));
			}
			fragment = TopicFragment.newInstance(bundle);
			transaction.replace(android.support.design.R.id.container, fragment, "TopicFragment");
		}
		transaction.commitNowAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tells the fragment the page became visible, paired with lifecycleHide in onStop.
		if (fragment != null && fragment instanceof TopicFragment) {
			((TopicFragment) fragment).lifecycleShow("");
		}
		enterTime = System.currentTimeMillis();
	}

	/**
	 * 未登录时拉起登录页，返回 true 表示需要先登录
	 */
	private boolean checkLogin() {
		if (UserInfoManager.isLogin(this)) {
			return false;
		}
		LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.topic_page.toString()).loginWithDialog(this, new LoginKey() {
			@Override
			public void onLoginSuccess() {
				// After a successful login the detail is reloaded so the follow state reflects the
				// now logged-in user.
				if (presenter != null) {
					presenter.loadTopicDetail();
				}
			}
		}).setTitle("请登录").show();

		return true;
	}

	@Override
	protected boolean isSwipeBack() {
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (fragment != null && fragment instanceof TopicFragment) {
			((TopicFragment) fragment).lifecycleHide("");
		}
		// Whole seconds, truncated: leaving after 1.9 s gives 1 and is reported, after 0.8 s gives
		// 0 and is skipped; the upper bound is 864000 seconds.
		long duration = (System.currentTimeMillis() - enterTime) / 1000;
		// 只上报 0 到 10 天之间的停留时长
		if (duration <= 0 || duration >= 3600 * 24 * 10) {
			return;
		}
		Map<String, Object> map = new HashMap<>();
		try {
			map.put("duration", duration);
			map.put("topic_id", topicId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventLogger.getInstance().reportEvent("square_topic_page_left", "", map);
	}

	/**
	 * 更新话题视图
	 */
	public void bindTopicDetail(TopicDetail topicDetail) {
		if (topicDetail == null) {
			return;
		}
		this.topicDetail = topicDetail;
		errorView.setVisibility(View.GONE);
		try {
			toolbar.setTitle(topicDetail.getTopic_detail().getTopic_title());
			contentText.setText(topicDetail.getTopic_detail().getDescription());
			userNameText.setText(topicDetail.getTopic_detail().getOwner().getNick_name());
			partText.setText(String.format("%d人参与", topicDetail.getTopic_detail().getParticipate_num()));
			updateFollowState(topicDetail.getIs_follow());
			com.zalretor.libs.glide.ImageLoader2.with(backgroundImage)
					.load(topicDetail.getTopic_detail().getImage_url())
					.into(backgroundImage);
			followButton.setVisibility(View.VISIBLE);

			authorLayout.loadImage(this, topicDetail.getTopic_detail().getOwner().getUser_icon(), R.drawable.v8_author_avatar_default);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1 selects the followed style, any other value the unfollowed style; the flag is also written
	 * back into topicDetail so the next follow click toggles the right way.
	 */
	public void updateFollowState(int isFollow) {
		if (isFollow == 1) {
			followButton.setText(R.string.square_has_attention);
			followButton.setBackground(getResources().getDrawable(R.drawable.square_bg_4dffffff_corner_14));
			followButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			followButton.setText(R.string.square_attention);
			followButton.setBackground(getResources().getDrawable(R.drawable.square_bg_ffda00_corner_14));
			followButton.setTextColor(getResources().getColor(R.color.black_333333));
		}
		if (topicDetail != null) {
			topicDetail.setIs_follow(isFollow);
		}
	}

	public void showErrorView() {
		errorView.setVisibility(View.VISIBLE);
	}

}
