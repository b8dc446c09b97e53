/*
 * Shows or hides a marketing entry, an icon with a close button, inside a feed container according
 * to the campaign the server returns for an id. bindContainer must be called first to inflate the
 * entry. requestMarket then fetches the campaign once per id, caches it, copies its url, close
 * mode and id into shared fields, and hands it to updateVisibility, which posts show or hide to
 * the main thread. Depending on the campaign's is_close value, a close is remembered for this run
 * in closedIds or across runs in the SETTING preferences. release clears the caches and
 * subscriptions and drops view references.
 */
package com.lorvidor.lazymelon.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.commonlib.ContextUtil;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.libs.feed.pojo.GetMarketRep;
import com.lorvidor.lazymelon.libs.feed.pojo.GetMarketRsp;
import com.lorvidor.lazymelon.param.log.FeedActivity;
import com.lorvidor.lazymelon.param.log.FeedActivityShow;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.util.DateUtil;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.functions.Consumer;

public class MarketEntryManager {   //营销入口的管理器

    /**
     * Prefix for the preference key. The campaign id is appended, so id 42 gives
     * activity_id_key42, one key per campaign.
     */
    private final String activityIdKey = "activity_id_key";   //存储活动ID的字段

    private static MarketEntryManager instance;   //私有的内部实例

    /**
     * Keyed by the id passed to requestMarket, not by the campaign's own id.
     */
    private Map<Long, GetMarketRep> marketCache;  //缓存营销活动详情
    private List<Long> closedIds;                 //本次运行中被关闭的活动ID
    private RelativeLayout entryLayout;           // 整个View控件的总布局
    private ImageView iconView;                   // 入口ICON的View
    private ImageView closeView;                  // 关闭入口View的按钮

    private Handler mainHandler = new Handler(Looper.getMainLooper());   //主线程Handler

    private LinearLayout container;   //入口的父容器
    /**
     * activityId, activityUrl and isCloseFlag hold the campaign loaded most recently. The click
     * and close listeners read them at click time, so they act on whichever campaign was loaded
     * last.
     */
    private long activityId;          //营销活动的ID
    private io.reactivex.disposables.CompositeDisposable disposables;  //订阅管理
    private ChatRoomApi marketApi ;    //声明一个关于Market的网络请求类
    private String activityUrl;        //点击后跳转的Url
    private int isCloseFlag;           //该营销活动是否关闭
    private View inflatedView;         //inflate出的View

    /**
     * The constructor is public, so an instance made directly has its own cache and closed list.
     * updateVisibility always asks the getInstance instance for isClosed.
     */
    public MarketEntryManager() {

        marketCache = new ConcurrentHashMap<>();     // 缓存
        closedIds = new ArrayList<>();               //被关闭的活动ID
        disposables = new io.reactivex.disposables.CompositeDisposable();
        marketApi = Speedy.get().appendObservalApi(ChatRoomApi.class);   //请求管理类
    }

    public static synchronized MarketEntryManager getInstance() {   //私有静态内部变量来获取实例
        if (instance == null) {
            instance = new MarketEntryManager();
        }
        return instance;
    }

    /**
     * 传入的Container 进行赋值
     * @param ctr
     */
    public void bindContainer(LinearLayout ctr) {
        container = ctr;
        container.setVisibility(View.GONE);
        // Passing the container as root attaches the layout and returns the container itself, so
        // inflatedView is the container.
        inflatedView = LayoutInflater.from(MainApplication.getInstance()).inflate(R.layout.main_feed_interaction_layout, container);

        entryLayout = inflatedView.findViewById(R.id.aty_layout);
        iconView = inflatedView.findViewById(R.id.aty_icon);
        closeView = inflatedView.findViewById(R.id.aty_close);

        entryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EventLogger.getInstance().logEvent(new FeedActivity());
                if (!TextUtils.isEmpty(activityUrl)) {
                    CampaignActivity.startWithTag(activityUrl, EMConstant.LoginPageSource.feed, "icon");
                }
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With is_close 1, the close is saved permanently under the key prefix plus the
                // id. Otherwise the id is only added to closedIds, which lasts until release or
                // process end. In both cases the entry is hidden at once.
                if (isCloseFlag == 1) {
                    MainApplication.getInstance().getSharedPreferences("SETTING", 0).edit().putString(activityIdKey + String.valueOf(activityId), "1").commit();
                } else if (closedIds != null) if (!closedIds.contains(activityId))
                    closedIds.add(activityId);
                hide();
            }
        });
    }

    /**
     * The load is posted to the main thread because requestMarket can call it from a background
     * callback. It is skipped when the container is null, as after release, or when ContextUtil
     * reports its context not alive.
     */
    private void loadIcon(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (container == null || !ContextUtil.isContextAlive(container.getContext())) {
                    return;
                }
                ImageLoader2.with(container.getContext()).load(url).applyDefaults().into(iconView);
            }
        });
    }

    /**
     * Every call logs a FeedActivityShow event, even when the container is already visible or
     * null.
     */
    public void show() {
        if(container != null)
        container.setVisibility(View.VISIBLE);
        EventLogger.getInstance().logEvent(new FeedActivityShow());
    }

    public void hide() {
        if(container != null)
        container.setVisibility(View.GONE);
    }

    /**
     * #请求营销组件  请求营销活动
     * @param anliId
     */
    public void requestMarket(final long anliId) {

        // On a cache hit the stored campaign is reapplied without a network call. Its time window
        // is then checked against the system_datetime it carried when first fetched.
        if (marketCache.containsKey(anliId)) {    // 如果key是anliID 则取出load组件
            GetMarketRep cached = marketCache.get(anliId);
            if (!TextUtils.isEmpty(cached.getMarket_icon())) {
                loadIcon(cached.getMarket_icon());    //加载营销组件ICON的函数
            }
            activityUrl = cached.getMarket_url();
            isCloseFlag = cached.getIs_close();
            activityId = cached.getId();                   //记录营销活动的活动ID
            scheduleDisplay(cached);
            return;
        }

        Gson gson=new Gson();
        GetMarketRsp rsp=new GetMarketRsp(anliId,1);
        String requestJson=gson.toJson(rsp);
        Log.e("LM", "s "+requestJson);
        // The subscription is kept in disposables so release can cancel a reply still in flight;
        // SchedulerTransformer sets the threads it runs on.
        disposables.add(marketApi.getMarketByCategoryId(requestJson).compose(SchedulerTransformer.create()).subscribe(new Consumer<RealRsp<GetMarketRep>>() {
            @Override
            public void accept(RealRsp<GetMarketRep> rsp) throws Exception {
                Log.e("LM", "s return "+(rsp == null ? null : rsp.data));

                // A null reply or null data hides the entry and caches nothing, so the next call
                // for this id asks the server again. Errors also just hide the entry.
                if(rsp==null || rsp.data==null){
                    hide();
                    return;

                }

                GetMarketRep cached =rsp.data;
                if (!TextUtils.isEmpty(cached.getMarket_icon())) {
                    loadIcon(cached.getMarket_icon());
                }
                activityUrl = cached.getMarket_url();
                isCloseFlag = cached.getIs_close();
                activityId = cached.getId();
                // Only successful replies reach the cache.
                marketCache.put(anliId, rsp.data);
                scheduleDisplay(rsp.data);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                    hide();
            }
        }));
    }

    /**
     * updateVisibility runs on UiThreadPool and only posts the view change to the main handler.
     */
    private void scheduleDisplay(final GetMarketRep getMarketRep) {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                updateVisibility(getMarketRep);
            }
        });
    }

    private void updateVisibility(GetMarketRep cached) {//更新入口UI的可见性
        // The entry shows only when start time is before server time and end time is after it,
        // both strict, and the user has not closed it. For a window of 10:00 to 12:00, a server
        // time of 11:00 shows the entry and exactly 12:00 hides it. A null campaign also hides it.
        if (cached != null &&
                DateUtil.getTimeFromStr(cached.getMarket_start_time()) < DateUtil.getTimeFromStr(cached.getSystem_datetime())
                && DateUtil.getTimeFromStr(cached.getMarket_end_time()) > DateUtil.getTimeFromStr(cached.getSystem_datetime())
                && !MarketEntryManager.getInstance().isClosed(cached)) {
            mainHandler.post(() -> showEntry());
        } else {
            mainHandler.post(() -> hideEntry());
        }
    }

    private void showEntry() {
        show();
    }

    private void hideEntry() {
        hide();
    }

    /**
     * is_close decides where a close is looked for: 1 checks the saved preference, 0 checks
     * closedIds. Any other value is never treated as closed.
     */
    public boolean isClosed(GetMarketRep market) {
        //用户是否已关闭该营销活动
        if (market.getIs_close() == 1 && !TextUtils.isEmpty(
                MainApplication.getInstance().getSharedPreferences("SETTING", 0).
                        getString(activityIdKey + String.valueOf(market.getId()), ""))) {
            return true;
        }
        return (market.getIs_close() == 0 && closedIds.contains(market.getId()));
    }

    /**
     * 判断container显示状态，
     * @return
     */
    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    /**
     * 统一回收资源  所用参数
     */
    public void release() {
        // clear cancels pending requests but keeps the CompositeDisposable usable, so the instance
        // works again after a new bindContainer.
        if (disposables != null) disposables.clear();
        if (marketCache != null) marketCache.clear();
        if (closedIds != null) closedIds.clear();
        if (inflatedView != null) inflatedView.setVisibility(View.GONE);
        if (container != null) container.setVisibility(View.GONE);
        // Once the views are dropped, show and hide skip the view change and loadIcon does nothing
        // until bindContainer is called again.
        inflatedView = null;
        container = null;
        entryLayout = null;
        iconView = null;
        closeView = null;


    }

}
