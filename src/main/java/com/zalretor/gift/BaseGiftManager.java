/*
 * Shows a bottom popup gift panel for a live session: it loads the gift list from the server,
 * pages it with dot indicators, keeps the balance and free-bag counts in sync, and sends gifts.
 * The constructor builds the popup and registers balance and login listeners, which stay
 * registered until destroy() is called. show() starts a load when no gifts are held; the response
 * runs through handleGiftResp, bindGifts and setGifts, and then a balance refresh whose listener
 * writes free counts onto the loaded gifts. The send button reads the count label and goes through
 * sendGiftCount to sendGiftWithCallback, which subscribes to the subclass's send observable on a
 * single-thread executor and handles results on the main thread. Subclasses supply the layout, the
 * login source and the send request.
 */
package com.zalretor.gift;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.CollectionUtil;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.charge.RechargePopup;
import com.zalretor.charge.balance.UserMoneyManager;
import com.zalretor.charge.network.entity.UserMoney;
import com.zalretor.gift.adapter.ChooseSendCountAdapter;
import com.zalretor.gift.adapter.GiftsGridAdapter;
import com.zalretor.gift.adapter.GiftsPagerAdapter;
import com.zalretor.gift.log.LogKey;
import com.zalretor.gift.log.StreamEventLogger;
import com.zalretor.gift.network.api.GiftApi;
import com.zalretor.gift.network.entity.Gift;
import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.gift.network.entity.GiftCountItem;
import com.zalretor.gift.network.entity.GiftReq;
import com.zalretor.gift.network.entity.GiftResp;
import com.zalretor.gift.network.entity.SendGiftResp;
import com.zalretor.gift.widget.GiftContinuePopup;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseGiftManager {

    private final String tag = "BaseGiftManager";

    private ViewPager giftsPager;
    private LinearLayout dotContainer;
    private View loadingView;
    private View errorView;
    private TextView countText;
    private View chargeButton;
    protected TextView propertyText;
    private View sendButton;
    protected View rootView;
    protected GiftContinuePopup sendPopup;

    protected FragmentActivity activity;
    protected RechargePopup chargeManager;
    protected PopupWindow popupWindow;
    protected PopupWindow sendCountPopup;

    protected Handler handler;
    /**
     * Source of the id sent in every gift-list request; setProvider ignores null, so this field
     * never becomes null.
     */
    protected ItemIdProvider provider = new DefaultGiftProvider();
    /**
     * One thread, so send requests run one at a time in the order they were subscribed; destroy()
     * shuts it down.
     */
    private ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /**
     * Null until the first successful load. It is the same list object that giftResp holds and
     * that the adapter shows, so free counts written by applyBalance appear once the adapter is
     * notified.
     */
    private List<Gift> gifts;
    private GiftResp giftResp;
    protected GiftsPagerAdapter pagerAdapter;
    /**
     * Called on each balance update; updates the coin label and then merges free-bag counts into
     * the gift list.
     */
    private UserMoneyManager.UserMoneyListener balanceListener = new UserMoneyManager.UserMoneyListener() {
        @Override
        public void onUserMoneyChanged(UserMoney userMoney) {
            if (userMoney != null) {
                propertyText.setText(String.valueOf(userMoney.getVcoins()));
                applyBalance(userMoney);
            }
        }
    };

    protected long liveId;
    protected StreamEventLogger giftLogger;

    private List<SendValidator> validators;
    /**
     * True while the last applied balance carried bags, so an empty bag list clears the old free
     * counts once instead of on every update.
     */
    private boolean hasFreeBags = false;

    protected CompositeDisposable disposables;
    private LoginKey loginListener;

    /**
     * Takes effect on the next loadGifts call; the list already loaded is not refetched.
     */
    public void setProvider(ItemIdProvider provider) {
        if (provider == null) return;
        this.provider = provider;
    }

    /**
     * Order matters: liveId is set before createPopup because createContentView builds the
     * continue popup with it. getLayoutRes is called from this base constructor, so a subclass
     * must not rely on its own instance fields there, since they are not yet initialized.
     */
    public BaseGiftManager(FragmentActivity activity, RechargePopup chargePopup, long liveId) {
        handler = new Handler();
        this.liveId = liveId;

        UserMoneyManager.addListener(balanceListener);
        disposables = new CompositeDisposable();
        this.activity = activity;
        popupWindow = createPopup();
        loginListener = new LoginKey() {
            @Override
            public void onLoginSuccess() {
                refreshBalance();
            }

            @Override
            public void onLogout() {

            }
        };
        // The listener is keyed by the tag string, which is the same for every instance of this
        // class.
        loginListener.setKey(tag);
        LoginManager2.getInstance().addEventListener(loginListener);
        // Without a supplied recharge popup, a private one is created with 0L as its id.
        if (chargePopup == null) {
            chargeManager = new RechargePopup(activity, 0L);
        } else {
            chargeManager = chargePopup;
        }
    }

    protected abstract int getLayoutRes();

    protected abstract String getLoginSource();

    /**
     * gvcnt arrives here as the total value (price times count), not the unit price. Returning
     * null makes the send a silent no-op.
     */
    protected abstract Observable<RealRsp<SendGiftResp>> createSendObservable(long giftId, int gcnt, int gvcnt, List<Gift.ThreshHold> threshold);

    protected PopupWindow createPopup() {
        View contentView = createContentView();
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.live_gifts_appear_animation);
        return popupWindow;
    }

    protected View createContentView() {
        // Fills every view field used elsewhere, so createPopup must run before any show, load or
        // send method.
        rootView = LayoutInflater.from(activity).inflate(getLayoutRes(), null, false);

        giftsPager = (ViewPager) rootView.findViewById(R.id.pager_gifts);
        pagerAdapter = new GiftsPagerAdapter(activity, new GiftsGridAdapter.GiftClickListener() {
            @Override
            public void onGiftSelected(View v, Gift gift) {
                BaseGiftManager.this.onGiftSelected(v, gift);
            }

            @Override
            public void onGiftClicked(View v, Gift gift) {
                if (giftLogger != null) {
                    giftLogger.onGiftClicked(gift.getId());
                }
            }
        });
        giftsPager.setAdapter(pagerAdapter);
        // Keeps the dot indicator in step with the visible page.
        giftsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });

        dotContainer = (LinearLayout) rootView.findViewById(R.id.ll_dot);

        loadingView = rootView.findViewById(R.id.gifts_loading);
        errorView = rootView.findViewById(R.id.tv_live_hall_error);
        errorView.setOnClickListener((v) -> onErrorClick(v));

        countText = (TextView) rootView.findViewById(R.id.tv_gift_count);
        countText.setText("1");
        countText.setOnClickListener((v) -> showCountPopup(v));
        chargeButton = rootView.findViewById(R.id.btn_gift_charge);
        chargeButton.setOnClickListener((v) -> onChargeClick(v));
        sendPopup = new GiftContinuePopup(activity, liveId);
        // Each tap on the combo popup sends one more of the currently selected gift, at unit
        // price.
        sendPopup.setContinueAction(new Runnable() {
            @Override
            public void run() {
                Gift g = pagerAdapter.getSelectedGift();
                sendGift(g.getId(), 1, g.getPrice(), false, g.getThreshold());
            }
        });

        // Restores the controls hidden when the combo started; the count label only returns for
        // gifts of gtype 1.
        sendPopup.setOnDismissLisener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sendButton.setVisibility(View.VISIBLE);
                if (pagerAdapter.getSelectedGift().getGtype() != 1) {
                    countText.setVisibility(View.GONE);
                } else {
                    countText.setVisibility(View.VISIBLE);
                }
            }
        });
        sendPopup.setListener(new GiftContinuePopup.ContinueListener() {
        });
        sendButton = rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener((v) -> onSendClick(v));
        propertyText = (TextView) rootView.findViewById(R.id.tv_property);
        // Requests a balance at build time; its result is ignored by applyBalance until gifts are
        // loaded.
        refreshBalance();
        return rootView;
    }

    private void onErrorClick(View view) {
        loadGifts();
    }

    /**
     * Does nothing until a response with count options exists. The popup is built once, from the
     * count items in giftResp at that moment, and is reused afterwards.
     */
    private void showCountPopup(View view) {
        if (giftResp == null || CollectionUtil.isCollectionEmpty(giftResp.getGiftCountItems()))
            return;
        if (sendCountPopup == null) {
            createCountPopup();
        }
        if (!sendCountPopup.isShowing()) {
            int[] loc = new int[2];
            countText.getLocationOnScreen(loc);
            View contentView = sendCountPopup.getContentView();
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Right-aligns the popup 10dp from the screen edge and places its top 310dp above the
            // label. With a 360px-wide popup on a 1080px screen where 10dp is 30px, x is 1080 -
            // 360 - 30 = 690.
            int popWindowStart = contentView.getMeasuredWidth();
            int screenWidth = DensityUtil.getScreenWidth(activity);
            int moveLeft = DensityUtil.dpToPx(activity, 10);
            sendCountPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, screenWidth - popWindowStart - moveLeft,
                    loc[1] - DensityUtil.dpToPx(activity, 310));
        }
    }

    private void onChargeClick(View view) {
        if (giftLogger != null) {
            giftLogger.onSourceClicked(LogKey.STREAM_ADD_CREDIT_CLK_SOURCE.gift_layer.toString());
        }
        chargeManager.show();
    }


    /**
     * Logs a layer event and sends whatever count the label currently shows.
     */
    private void onSendClick(View view) {
        if (giftLogger != null) {
            giftLogger.onGiftLayerShown();
        }
        sendCurrentCount(false);
    }

    /**
     * Disposes pending loads and sends before shutting down the executor, then detaches both
     * global listeners so this instance is not kept alive by them.
     */
    public void destroy() {
        disposables.dispose();
        sendExecutor.shutdown();
        chargeManager.release();
        LoginManager2.getInstance().removeEventListener(loginListener);
        if (popupWindow != null) popupWindow.dismiss();
        UserMoneyManager.removeListener(balanceListener);
    }


    /**
     * Refreshes the balance at most once per batch, however many of the notices were sent by the
     * current user.
     */
    public void updateSentCounts(List<GiftBean> notices) {
        Application app = AppManger.getInstance().getApp();
        boolean shouldRefresh = false;
        for (GiftBean bean : notices) {
            // The notice's numeric user id is turned into a string and compared as text with the
            // stored id.
            if (TextUtils.equals("" + bean.getUserId(), UserInfoManager.getUserId(app))) {
                shouldRefresh = true;
                if (giftLogger != null) {
                    giftLogger.onOwnGiftNotice(bean.getGfid(), bean.getGcnt());
                }
            }
        }
        if (shouldRefresh) {
            refreshBalance();
        }
    }

    public void refreshBalance() {
        UserMoneyManager.refresh();
    }

    /**
     * Only runs once gifts are loaded; bindGifts refreshes the balance afterwards, so the counts
     * are applied then.
     */
    public void applyBalance(UserMoney userMoney) {
        // The balance may arrive before the gift list has been loaded
        if (gifts == null) {
            return;
        }
        if (!CollectionUtil.isCollectionEmpty(userMoney.getBags())) {
            hasFreeBags = true;
            // Each bag sets the free count of the first gift with the same id. A bag with no
            // matching gift is ignored, and gifts with no bag keep their earlier count.
            for (UserMoney.Bag bag : userMoney.getBags()) {
                for (Gift g : gifts) {
                    if (g.getId() == bag.getGift_id()) {
                        g.setFreeCount(bag.getCount());
                        break;
                    }
                }
            }
            pagerAdapter.notifyDataSetChanged();
        } else {
            // Bags went from non-empty to empty: zero every gift once and redraw.
            if (hasFreeBags) {
                for (Gift g : gifts) {
                    g.setFreeCount(0);
                }
                hasFreeBags = false;
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The options list is taken from the current giftResp, so giftResp must be non-null here, as
     * showCountPopup ensures.
     */
    protected void createCountPopup() {
        RecyclerView contentView = (RecyclerView) LayoutInflater.from(activity).inflate(R.layout.gift_send_count_pop_layout, null, false);
        contentView.setLayoutManager(new LinearLayoutManager(activity));
        contentView.setAdapter(new ChooseSendCountAdapter(activity, giftResp.getGiftCountItems(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row's tag is read as the GiftCountItem it shows.
                selectSendCount((GiftCountItem) view.getTag());
            }
        }));
        // 140dp wide and 300dp tall; the 310dp vertical offset in showCountPopup leaves a 10dp gap
        // above the label.
        sendCountPopup = new PopupWindow(contentView, DensityUtil.dpToPx(activity, 140), DensityUtil.dpToPx(activity, 300));
        sendCountPopup.setBackgroundDrawable(new BitmapDrawable());
        sendCountPopup.setOutsideTouchable(true);
        sendCountPopup.setTouchable(true);
        sendCountPopup.setAnimationStyle(R.style.live_gifts_appear_animation);
    }

    /**
     * Only changes the label; the chosen count is read from it when the send button is pressed.
     */
    protected void selectSendCount(GiftCountItem countItem) {
        countText.setText(String.valueOf(countItem.getCount()));
        if (sendCountPopup != null && sendCountPopup.isShowing()) {
            sendCountPopup.dismiss();
        }
        if (giftLogger != null) {
            giftLogger.onGiftNumClicked(countItem.getCount());
        }
    }

    /**
     * Loading, error and content are exclusive states: each method shows one view and hides the
     * other two.
     */
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        giftsPager.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    protected void showError() {
        errorView.setVisibility(View.VISIBLE);
        giftsPager.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    protected void showContent() {
        errorView.setVisibility(View.GONE);
        giftsPager.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }


    /**
     * An empty or unloaded list shows the spinner and fetches; otherwise the cached gifts are
     * shown at once, without refetching.
     */
    public void show() {
        if (CollectionUtil.isCollectionEmpty(gifts)) {
            showLoading();
            loadGifts();
        } else {
            showContent();
        }

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM,
                0, 0);
    }

    public void hide() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The request body is the provider's id serialized with Gson. The network call runs on the io
     * scheduler and the result is handled on the main thread. Gifts already shown stay visible
     * during a reload.
     */
    public void loadGifts() {
        if (CollectionUtil.isCollectionEmpty(gifts)) {
            showLoading();
        }
        Observable<GiftResp> giftRespObservable = Speedy.get().appendObservalApi(GiftApi.class).fetchGifts(new Gson().toJson(new GiftReq(provider.getId()))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BaseGiftManager::extractGiftResp);
        disposables.add(giftRespObservable.subscribe(this::handleGiftResp, this::onLoadError));

    }

    /**
     * If data is null, RxJava 2's map rejects the null value, so the stream errors and onLoadError
     * shows the error view.
     */
    private static GiftResp extractGiftResp(RealRsp<GiftResp> rsp) throws Exception {
        return rsp.data;
    }

    /**
     * A response without gifts is treated like a failure and shows the retry view.
     */
    private void handleGiftResp(GiftResp giftResp) throws Exception {
        if (giftResp != null && !CollectionUtil.isCollectionEmpty(giftResp.getGiftList())) {
            bindGifts(giftResp);
        } else {
            showError();
        }
    }

    private void onLoadError(Throwable throwable) throws Exception {
        showError();
    }

    /**
     * giftResp and gifts are stored before the balance refresh, so the balance callback finds a
     * non-null list to merge free counts into.
     */
    protected void bindGifts(GiftResp giftResp) {
        showContent();
        this.giftResp = giftResp;
        gifts = giftResp.getGiftList();
        setGifts(gifts);
        refreshBalance();
    }


    /**
     * Sends without a result callback.
     */
    protected void sendGift(long giftId, int gcnt, int gvcnt, boolean isCombo, List<Gift.ThreshHold> threshold) {
        sendGiftWithCallback(giftId, gcnt, gvcnt, isCombo, threshold, null);
    }

    /**
     * The total value passed on is the unit price times the count: 5 of a gift priced 10 gives 50.
     * The same product is logged on success.
     */
    public void sendGiftWithCallback(long giftId, int gcnt, int gvcnt, boolean isCombo, List<Gift.ThreshHold> threshold, Consumer<RealRsp<SendGiftResp>> callback) {
        // gvcnt: price
        Observable<RealRsp<SendGiftResp>> sendObservable = createSendObservable(giftId, gcnt, gvcnt * gcnt, threshold);
        if (sendObservable == null) return;
        disposables.add(sendObservable
                .subscribeOn(Schedulers.from(sendExecutor))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((realRsp) -> {
                    // The caller's callback runs before logging, on the main thread.
                    if (callback != null) {
                        callback.accept(realRsp);
                    }
                    if (giftLogger != null) {
                        if (!isCombo) {
                            giftLogger.onGiftSendResult(giftId, gcnt, gvcnt * gcnt);
                        } else {
                            giftLogger.onGiftSent(giftId, gcnt, gvcnt * gcnt);
                        }
                    }
                }, (throwable) -> {
                    // The error code W0001, whose log text marks it as a balance shortage, shows
                    // the server message or a default one and opens the recharge popup. Every
                    // error, including W0001, is then logged as a failed request.
                    if (throwable instanceof CodeThrowable) {
                        CodeThrowable realRsp = (CodeThrowable) throwable;
                        if (TextUtils.equals("W0001", realRsp.code)) {
                            if (giftLogger != null) {
                                giftLogger.onGiftEventFailed(gcnt, "余额不足");
                            }
                            String msg = TextUtils.isEmpty(realRsp.getMessage()) ? "余额不足，请先充值即可送礼～" : realRsp.getMessage();
                            showToast(msg);
                        }
                    }
                    if (giftLogger != null) {
                        giftLogger.onGiftEventFailed(gcnt, "send request failed");
                    }
                }));
    }

    protected void sendCurrentCount(boolean isContinue) {
        // The label only ever holds digits set by this class, starting at "1", so the parse yields
        // the chosen count.
        String label = countText.getText() + "";
        sendGiftCount(Integer.valueOf(label));
    }

    /**
     * Not logged in opens the login dialog instead. Without a loaded list nothing happens.
     */
    protected void sendGiftCount(int count) {
        if (UserInfoManager.isLogin(activity)) {
            if (giftResp == null || CollectionUtil.isCollectionEmpty(giftResp.getGiftList())) {
                return;
            }
            Gift gift = pagerAdapter.getSelectedGift();
            // Only gifts of gtype 1 use the chosen count; any other type is always sent once. A
            // count of 10 on a gtype 2 gift sends 1.
            int sendCount = gift.getGtype() == 1 ? count : 1;
            if (!CollectionUtil.isCollectionEmpty(validators)) {
                // Validators are checked in order; the first failure logs its reason, shows its
                // message or a default one, and cancels the send.
                for (SendValidator v : validators) {
                    if (!v.isPassed()) {
                        if (giftLogger != null) {
                            giftLogger.onGiftEventFailed(sendCount, v.getFailReason());
                        }
                        Toaster.show(activity, TextUtils.isEmpty(v.getFailMessage()) ? "发送失败,请稍后重试" : v.getFailMessage());
                        return;
                    }
                }
            }
            // gift_id, gcnt, gvcnt, threshold
            sendGift(gift.getId(), sendCount, gift.getPrice(), false, gift.getThreshold());

            // Gifts with thresholds start combo mode: the continue popup opens over the send
            // button and receives the chosen count. Send and count controls stay hidden until it
            // is dismissed.
            if (!CollectionUtil.isCollectionEmpty(gift.getThreshold())) {
                sendPopup.show(sendButton, gift);
                sendPopup.addCount(count, gift.getThreshold());
                if (giftLogger != null) {
                    giftLogger.onGiftCountSelected(gift.getId(), count);
                }
                sendButton.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
            }
        } else {
            LoginManager2.getInstance().setSource(getLoginSource()).loginWithDialog(activity, null).setTitle("请登录").show();
        }
    }

    /**
     * Besides the toast, opens the recharge popup and logs the prompt as its source.
     */
    private void showToast(String msg) {
        Toaster.show(AppContextHolder.getAppContext(), msg);
        if (giftLogger != null) {
            giftLogger.onSourceClicked(LogKey.STREAM_ADD_CREDIT_CLK_SOURCE.pop_up.toString());
        }
        if (chargeManager != null) {
            chargeManager.show();
        }
    }

    protected void setGifts(List<Gift> gifts) {
        pagerAdapter.setGifts(gifts);
        // One dot per page of eight gifts, rounded up: 17 gifts give ceil(2.125) = 3 dots.
        buildDots((int) Math.ceil(CollectionUtil.getCollectionSize(gifts) / 8f));
    }

    /**
     * The label resets to "1" on every selection. It is shown only for gtype 1 gifts and only
     * while the combo popup is not open.
     */
    protected void onGiftSelected(View v, Gift gift) {
        if (gift.getGtype() != 1) {
            sendButton.setBackgroundResource(R.drawable.live_bg_charge_round_corner_solid);
            countText.setVisibility(View.GONE);
        } else {
            sendButton.setBackgroundResource(R.drawable.gift_bg_send_gift);
            if (sendPopup == null || !sendPopup.isShowing()) {
                countText.setVisibility(View.VISIBLE);
            }
        }
        countText.setText("1");
    }

    /**
     * One view per page, built by buildDots; selectDot indexes it by page position, so its length
     * must match the pager's page count.
     */
    private View[] dotViews;
    private View selectedDot;

    /**
     * A count of zero leaves the previous dots in place. Otherwise they are rebuilt as 5dp squares
     * spaced 6dp apart, and the first page is marked selected.
     */
    private void buildDots(int count) {
        if (count <= 0) return;
        dotContainer.removeAllViews();
        dotViews = new View[count];
        int width = DensityUtil.dpToPx(activity, 5);
        for (int i = 0; i < count; i++) {
            View dot = new View(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.leftMargin = DensityUtil.dpToPx(activity, 6);
            dot.setLayoutParams(layoutParams);
            dotViews[i] = dot;
            if (i == 0) {
                dot.setBackgroundResource(R.drawable.gift_dot_selected);
                selectedDot = dot;
            } else {
                dot.setBackgroundResource(R.drawable.gift_dot_normal);
            }
            dotContainer.addView(dot);
        }
    }

    /**
     * Resets the previous dot before marking the new one, so exactly one dot is selected.
     */
    private void selectDot(int index) {
        if (selectedDot != null) {
            selectedDot.setBackgroundResource(R.drawable.gift_dot_normal);
        }
        dotViews[index].setBackgroundResource(R.drawable.gift_dot_selected);
        selectedDot = dotViews[index];
    }

    public void setLogger(StreamEventLogger logger) {
        this.giftLogger = logger;
    }

    /**
     * A check run before each send from sendGiftCount. getFailReason is what gets logged, and
     * getFailMessage is what the user sees; an empty message falls back to a default.
     */
    public interface SendValidator {
        boolean isPassed();

        String getFailReason();

        String getFailMessage();
    }
}
