/*
 * Binds the left navigation drawer's views when the feed screen calls onCreate, then relabels some
 * entries from side-bar config read on a pool thread, posting each text change back through a
 * main-looper handler. The host later calls public methods that show or hide the activity-center
 * entry, its bubble, and the wallet, expert and anti-addiction rows from client config and login
 * state. Most feed lifecycle callbacks are empty. onPause clears the disposable container, and
 * onDestroy drops the context and view host, after which setAntiAddiction does nothing.
 */
package com.lorvidor.lazymelon.activity.feed_component.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.activity.feed_component.FeedComponent;
import com.lorvidor.lazymelon.activity.feed_component.FeedView;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.config.SideBarConfig;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

/** Description 左边栏的相关逻辑 */
public class LeftDrawerComponent implements FeedComponent {

  /**
   * Set in onCreate and cleared in onDestroy; setAntiAddiction treats a null value as a sign that
   * the component is not alive.
   */
  Context mContext;
  FeedView feedView;

  /** 我的动态 */
  private RelativeLayout mDynmaicRelativeLayout;

  /** 我的钱包 */
  private RelativeLayout mWalletRelativeLayout;
  /** 活动中心 */
  private RelativeLayout mActivityRelativeLayout;
  /** 收藏 */
  private RelativeLayout mCollectRelativeLayout;
  /** 意见反馈 */
  private RelativeLayout mFeedBackRelativeLayout;
  /** 设置 */
  private RelativeLayout mSettingRelativeLayout;

  /**
   * 防沉迷
   */
  private TextView tvAntiAddictionSwitch;
  private RelativeLayout mAntiAddictionRelativeLayout;

  /**
   * 我们的自己定义的左侧导航的文案
   */
  private TextView mMyFeedTextView;
  private TextView mMySettingTextView;
  private TextView mMyActivityTextView;
  private TextView mMyMsgTextView;

  private TextView mMyDynmaicTextView;
  private TextView mMyExpertTextView;

  /**
   * 专家-隐藏ui用户
   */
  private RelativeLayout mMyExpertRl;


  /**
   * 提醒信息
   */
  private TextView mDynmaicBubbleTextView,mExpertBubbleTextView;
  public TextView mActivityBubbleTextView;


  /**
   * onPause only clears it while onDestroy nulls it, which is why both methods check for null
   * first.
   */
  CompositeDisposable mCompositeDisposable = new CompositeDisposable();
  @Override
  public void onCreate(View v, FeedView feedView) {
    mContext = v.getContext();
    this.feedView = feedView;

    mDynmaicRelativeLayout = (RelativeLayout) v.findViewById(R.id.leftbar_rl_my_dynmaic);
    mCollectRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_navigation_collect);
    mWalletRelativeLayout = (RelativeLayout) v.findViewById(R.id.leftbar_rl_my_wallet);
    mFeedBackRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_navigation_feed_back);
    mActivityRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_navigation_activity);
    mActivityBubbleTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_activity_bubble);
    mSettingRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_navigation_setting);

    mDynmaicBubbleTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_dynamic_bubble);
    mExpertBubbleTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_expert_bubble);

    mMyMsgTextView = (TextView) v.findViewById(R.id.leftbar_my_msg);
    mMyDynmaicTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_dynamic);
    mMyExpertTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_expert);
    mMyFeedTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_feed_back);
    mMySettingTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_setting);
    mMyActivityTextView = (TextView) v.findViewById(R.id.leftbar_tv_my_activity);

    mAntiAddictionRelativeLayout = (RelativeLayout) v.findViewById(R.id.layout_navigation_anti_addiction);
    tvAntiAddictionSwitch = (TextView) v.findViewById(R.id.tv_anti_addiction_switch);

    mMyExpertRl = (RelativeLayout) v.findViewById(R.id.leftbar_rl_my_expert);

    // 在后台线程读取侧边栏配置，再回到主线程更新文案
    UiThreadPool.getInstance().execute(() -> {
      try {
        List<SideBarConfig> configs = ClientConfig.getSideBarConfigs(mContext);
        // A null or empty list leaves the texts from the layout unchanged.
        if (configs == null || configs.size() <= 0) {
          return;
        }
        for (SideBarConfig cfg: configs) {
          // Keys not matched here are ignored. Each match posts its own runnable, so four matching
          // entries post four updates, which run in list order on the main queue.
          switch (cfg.getKey()) {
            case "my_message":
              runOnUiThread(() -> {
                if (null != mMyMsgTextView) {
                  mMyMsgTextView.setText(cfg.getText());
                }
              });
              break;
            case "feedback":
              // The posted runnable runs later on the main thread, outside the try block around
              // this loop.
              runOnUiThread(() -> mMyFeedTextView.setText(cfg.getText()));
              break;
            case "settings":
              runOnUiThread(() -> mMySettingTextView.setText(cfg.getText()));
              break;
            case "my_move":
              runOnUiThread(() -> {
                if (null != mMyActivityTextView) {
                  mMyActivityTextView.setText(cfg.getText());
                }
              });
              break;
          }
        }
      } catch (Exception ex) {
        // A failure while reading configs stops the loop. Updates that were already posted still
        // apply.
        ex.printStackTrace();
      }
    });
  }

  /**
   * Bound to the main looper so that posts from the pool thread touch views on the UI thread.
   */
  Handler handler = new Handler(Looper.getMainLooper());

  void runOnUiThread(Runnable run) {
    handler.post(run);
  }

  @Override
  public void onEmptyViewShow() {

  }

  @Override
  public void onEmptyViewHide() {

  }

  @Override
  public void onBarPageShow() {

  }

  @Override
  public void onBarPageHide() {

  }

  @Override
  public void onScrollAlpha(float alpha) {

  }

  @Override
  public void onHorizontalScrollAlpha(float alpha) {

  }

  @Override
  public void onLeftDrawerOpen() {

  }

  @Override
  public void onLeftDrawerClose() {

  }

  @Override
  public void onVideoChange(VideoData data, boolean fromUser) {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onPause() {
    // clear disposes the held items but keeps the container usable after a later resume.
    if (mCompositeDisposable != null) {
      mCompositeDisposable.clear();
    }
  }

  @Override
  public void onDestroy() {
    if (mCompositeDisposable != null) {
      mCompositeDisposable = null;
    }
    // After this, onAtyFinish would pass a null context to ClientConfig, and setAntiAddiction
    // returns early.
    mContext = null;
    feedView = null;
  }

  public void onAtyFinish() {
    // Only the LazyMelon package toggles the activity-center entry; other packages keep its layout
    // visibility.
    if (!PackageChecker.isLazyMelon()) {
      return;
    } else {
      // A config value of "1" shows the entry; any other value, including null, hides it.
      if ("1".equals(ClientConfig.getActivityIsShowNew(mContext))) {
        mActivityRelativeLayout.setVisibility(View.VISIBLE);
      } else {
        mActivityRelativeLayout.setVisibility(View.GONE);
      }
    }
  }

  public void setBubbleTextViewVisible(int visibility) {
    // Expects one of the View visibility constants, such as View.VISIBLE or View.GONE. Calling it
    // before onCreate does nothing.
    if (null != mActivityBubbleTextView) mActivityBubbleTextView.setVisibility(visibility);
  }

  /**
   * 防沉迷模式开关
   */
  public void setAntiAddiction(int updated) {
    // Guards calls made before onCreate or after onDestroy.
    if (mContext == null) {
      return;
    }

    // The wallet row is reset from config on every call, before the logged-in anti-addiction
    // branch below may hide it again.
    mWalletRelativeLayout.setVisibility("1".equals(ClientConfig.getMyPurseIsShow()) ? View.VISIBLE : View.GONE);

    // When the switch is not 1, the anti-addiction and expert rows keep whatever visibility they
    // had.
    if (1 == ClientConfig.getAntiAddictionSwitch()) {
      mAntiAddictionRelativeLayout.setVisibility(View.VISIBLE);
      tvAntiAddictionSwitch.setText(mContext.getString(R.string.navigation_anti_addiction_off));
      tvAntiAddictionSwitch.setEnabled(false);
      if (mMyExpertRl != null) mMyExpertRl.setVisibility(View.VISIBLE);

      // Example: a logged-in user with updated == 1 gets the "on" text, an enabled switch and a
      // hidden expert row, and on LazyMelon also a hidden wallet. A logged-out user, or updated ==
      // 0, keeps the disabled "off" label and a visible expert row.
      if (UserInfoManager.isLogin(mContext) && 1 == updated) {
        tvAntiAddictionSwitch.setText(mContext.getString(R.string.navigation_anti_addiction_on));
        tvAntiAddictionSwitch.setEnabled(true);
        if (PackageChecker.isLazyMelon()) {
          mWalletRelativeLayout.setVisibility(View.GONE);
        }
        if (mMyExpertRl != null) mMyExpertRl.setVisibility(View.GONE);
      }
    }
  }

}
