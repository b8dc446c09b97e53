/*
 * Hosts the gift panel for a live stream and adds a user-level progress bar and an activity tip on
 * top of the base gift manager's layout, gift list and sending. Login events and gift binding both
 * trigger an asynchronous level fetch, and the result fills the level views created in
 * createContentView. Selecting a gift or a send count previews the gain as secondary progress on
 * the same bar. Sends are built as JSON requests that carry room, live and anchor ids plus combo
 * timing. All subscriptions and listeners are released when the host activity is destroyed.
 */
package com.zalretor.gift;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.charge.RechargePopup;
import com.zalretor.gift.network.api.GiftApi;
import com.zalretor.gift.network.entity.Gift;
import com.zalretor.gift.network.entity.GiftCountItem;
import com.zalretor.gift.network.entity.GiftResp;
import com.zalretor.live.network.entity.user.LevelBean;
import com.zalretor.gift.network.entity.SendGiftRequest;
import com.zalretor.gift.network.entity.SendGiftResp;
import com.zalretor.live.network.entity.user.UserLeveResponse;
import com.zalretor.gift.widget.GiftContinuePopup;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * The level views are only usable after createContentView has run, so callbacks that touch them
 * rely on the content view already existing.
 */
public class GiftPanel extends BaseGiftManager {
    private final String className = getClass().getName();
    private long anchorId;
    private long roomId;
    private TextView lotteryTipText;
    private View closeButton;
    private View levelContainer;
    private TextView levelText;
    private TextView preExpText;
    private TextView nextLevelText;
    private ProgressBar levelProgress;
    /**
     * On login the level is fetched again; on logout the level bar is hidden rather than cleared,
     * so a later successful load makes it visible again.
     */
    private LoginKey loginListener = new LoginKey(className) {
        @Override
        public void onLoginSuccess() {
            loadUserLevel();
        }

        @Override
        public void onLogout() {
            levelContainer.setVisibility(View.GONE);
        }
    };
    /**
     * Lifecycle callbacks fire for every activity in the app, so cleanup runs only when the
     * destroyed activity is this panel's own host. The callback then unregisters itself so it is
     * never run twice.
     */
    public GiftPanel(FragmentActivity activity, long liveId, long anchorId, long roomId, RechargePopup chargeManager) {
        super(activity, chargeManager, liveId);
        this.anchorId = anchorId;
        this.roomId = roomId;
        LoginManager2.getInstance().addEventListener(loginListener);
        AppManger.getInstance().getApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (GiftPanel.this.activity == activity) {
                    disposables.dispose();
                    LoginManager2.getInstance().removeEventListener(loginListener);
                    AppManger.getInstance().getApp().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }


    @Override
    protected String getLoginSource() {
        return "stream_video";
    }

    @Override
    protected Observable<RealRsp<SendGiftResp>> createSendObservable(long id,int currentCount, int comboCount, List<Gift.ThreshHold> threshHolds) {
        // The cache is per liveId and keyed by gift id; the request sends the time elapsed since
        // that stored timestamp, e.g. now 10,500 ms minus a stored 10,000 ms gives 500.
        long timestamp = GiftContinuePopup.GiftCountCache.getInstance(liveId).getTimestamp(id);
        // The threshold flag is 0 for a null or empty threshold list and 1 otherwise.
        SendGiftRequest sendGiftRequest = new SendGiftRequest(roomId, liveId, anchorId
                , id, currentCount, comboCount, CollectionUtil.isCollectionEmpty(threshHolds) ? 0 : 1, System.currentTimeMillis() - timestamp);
        String body = new Gson().toJson(sendGiftRequest);
        return Speedy.get().appendObservalApi(GiftApi.class).sendGift(body);
    }

    @Override
    protected View createContentView() {
        View contentView = super.createContentView();
        // The close button is looked up on rootView, not on the returned content view, so rootView
        // must already be set by the base createContentView call.
        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(v -> onSendClick(v));
        levelContainer = contentView.findViewById(R.id.container_level_progress);
        // Stays hidden until a level response arrives in extractGiftResp.
        levelContainer.setVisibility(View.GONE);
        levelText = levelContainer.findViewById(R.id.tv_level);
        preExpText = levelContainer.findViewById(R.id.tv_pre_exp);
        nextLevelText = levelContainer.findViewById(R.id.tv_next_level);
        levelProgress = levelContainer.findViewById(R.id.gift_level_progress);
        lotteryTipText = contentView.findViewById(R.id.tv_lottery_tip);
        return contentView;
    }

    private void onSendClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onGiftSelected(View v, Gift gift) {
        super.onGiftSelected(v, gift);
        // Replaces any earlier preview with the newly selected gift's experience.
        buildDots(gift.getExperience());
    }

    private void loadUserLevel() {
        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because it updates views; adding it to disposables lets activity destruction cancel it.
        disposables.add(Speedy.get().appendObservalApi(GiftApi.class)
                .fetchUserLevel("{}")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(rsp -> extractGiftResp(rsp), GiftPanel::onLoadError));
    }

    /**
     * An empty or missing response leaves the level bar in its current visibility; a non-empty one
     * is cast to UserLeveResponse.
     */
    private void extractGiftResp(RealRsp rsp) throws Exception {
        if (rsp == null || rsp.data == null) {
            return;
        }
        levelContainer.setVisibility(View.VISIBLE);
        LevelBean levelBean = ((UserLeveResponse) rsp.data).getLevel();
        showLevel(levelBean);
    }

    private static void onLoadError(Throwable e) throws Exception {

    }

    @Override
    protected void bindGifts(GiftResp giftResp) {
        super.bindGifts(giftResp);
        // The tip is shown only for non-empty activity text, which is rendered as HTML; when the
        // text is empty the tip keeps whatever visibility it already had.
        if (giftResp != null && !TextUtils.isEmpty(giftResp.getActivity_text())) {
            lotteryTipText.setVisibility(View.VISIBLE);
            lotteryTipText.setText(Html.fromHtml(giftResp.getActivity_text()));
        }
        // Each gift bind also refreshes the level, so a reload of the gift list updates the bar as
        // well.
        loadUserLevel();
    }

    @Override
    public void loadGifts() {
        super.loadGifts();
    }

    private void showLevel(LevelBean levelBean) {
        if (levelBean == null) {
            return;
        }
        updateLevelProgress(levelBean.getVal(), levelBean.getCur_experience(), levelBean.getUp_experience());
    }

    /**
     * Returns early until the content view exists. A negative remaining experience marks the top
     * level: the bar is drawn full at 100/100 and the next-level label shows the fixed top-level
     * text. Otherwise max is current plus remaining, e.g. has 30, needs 70 gives max 100 and
     * progress 30, and the next label is level + 1.
     */
    public void updateLevelProgress(int userLevel, int hasLevelUpExperience, int needLevelUpExperience) {
        if (levelProgress == null) {
            return;
        }
        if (needLevelUpExperience < 0) {
            levelProgress.setMax(100);
            levelProgress.setProgress(100);
            levelText.setText("Lv." + userLevel);
            nextLevelText.setText("满级");
        } else {
            levelProgress.setMax(needLevelUpExperience + hasLevelUpExperience);
            levelProgress.setProgress(hasLevelUpExperience);
            // The preview is reapplied because the primary progress just changed and the secondary
            // value is computed from it.
            Gift gift = pagerAdapter.getSelectedGift();
            if (gift != null) {
                buildDots(gift.getExperience());
            }
            levelText.setText("Lv." + userLevel);
            nextLevelText.setText("Lv." + (userLevel + 1));
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.gift_gifts_container_layout;
    }

    /**
     * Does nothing for a null or empty message or before rootView exists. The message is shown
     * with the currency suffix in a popup above propertyText, which is then dismissed after 2000
     * ms.
     */
    public void showToast(String toastMessage) {
        if (toastMessage == null || toastMessage.length() <= 0 || rootView == null) {
            return;
        }
        TextView increaseVcoinsTip = (TextView) LayoutInflater.from(activity).inflate(R.layout.gift_vcoins_increase_tip, null);
        increaseVcoinsTip.setText(  toastMessage + "v币");
        final PopupWindow popupWindow = new PopupWindow(increaseVcoinsTip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with outside touch enabled, tapping elsewhere can
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // The tip is measured before it is shown so its height is known for positioning.
        increaseVcoinsTip.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = increaseVcoinsTip.getMeasuredHeight();
        //设置动画效果
        popupWindow.setAnimationStyle(R.style.live_vcoins_tip);
        int[] locations = new int[2];
        propertyText.getLocationOnScreen(locations);
        // y is the top of propertyText minus the tip height plus 10dp, e.g. top 800 px, height 60
        // px and 10dp = 30 px at density 3 give 770, so the tip overlaps the label slightly.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                locations[0], locations[1] - popupHeight  + DensityUtil.dip2px(AppContextHolder.getAppContext(), 10f));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The popup may already be gone through an outside touch, so it is dismissed only
                // while still showing.
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }, 2000);
    }

    /**
     * The secondary progress previews the bar after the gain, e.g. progress 30 plus experience 20
     * shows up to 50, and the label reads "+20".
     */
    private void buildDots(int experience) {
        levelProgress.setSecondaryProgress(levelProgress.getProgress() + experience);
        preExpText.setText("+" + experience);
    }

    @Override
    protected void selectSendCount(GiftCountItem data) {

        super.selectSendCount(data);
        // Here the preview uses price times count, e.g. price 10 and count 5 preview +50; this
        // needs a gift to be selected in the pager adapter.
        buildDots(pagerAdapter.getSelectedGift().getPrice() * data.getCount());
    }
}
