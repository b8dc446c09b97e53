/*
 * Fetches market info for each category id and caches it in memory. loadMarket answers from the
 * cache at once when it can. Otherwise it builds a request on UiThreadPool, subscribes through
 * SchedulerTransformer, and passes the result to the ActivityFragment view. A null result or an
 * error asks the view to load the category instead, and only non-null results are cached.
 */
package com.lorvidor.lazymelon.ui.feed.presenter;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.libs.feed.pojo.GetMarketRep;
import com.lorvidor.lazymelon.libs.feed.pojo.GetMarketRsp;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.ui.feed.ActivityFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.functions.Consumer;

public class MarketPresenter extends BasePresenter<ActivityFragment> {
    /**
     * A concurrent map, so reads in loadMarket and writes in the callback on different threads
     * stay consistent. Entries are never removed here.
     */
    private Map<Long, GetMarketRep> marketCache;
    private ChatRoomApi feedApi;

    public MarketPresenter() {
        marketCache = new ConcurrentHashMap<>();
        feedApi = Speedy.get().appendObservalApi(ChatRoomApi.class);
    }

    public void loadMarket(final long categoryId) {
        // A cache hit returns without any request; if no view is attached at that moment, the
        // result is not delivered.
        if (marketCache.containsKey(categoryId)) {
            if (mView != null) {
                mView.onMarketInfo(marketCache.get(categoryId));
            }
            return;
        }
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GetMarketRsp req = new GetMarketRsp(categoryId, 1);
                String json = new Gson().toJson(req);
                // With no view attached, no request is made, because its disposable goes into the
                // view's set.
                if (null != mView) {
                    mView.getDisposables().add(feedApi.getMarketByCategoryId(json)
                            .compose(SchedulerTransformer.create())
                            .subscribe(new Consumer<RealRsp<GetMarketRep>>() {
                        @Override
                        public void accept(RealRsp<GetMarketRep> rsp) throws Exception {
                            handleSuccess(rsp);
                        }

                        private void handleSuccess(RealRsp<GetMarketRep> rsp) throws Exception {
                            if (rsp == null || rsp.data == null) {
                                if (mView != null) {
                                    mView.loadCategory(categoryId);
                                }
                            } else {
                                // The id is written into the result before it is shown and cached,
                                // so each cached entry carries its category.
                                rsp.data.setCategory_id(categoryId);
                                if (mView != null) {
                                    mView.onMarketInfo(rsp.data);
                                }
                                // Cached after the view is updated. Example: calling loadMarket(5)
                                // again after a first call succeeded is answered from the cache
                                // without a network call.
                                marketCache.put(categoryId, rsp.data);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            handleError(throwable);
                        }

                        // Errors are not cached, so a later call for the same id retries the
                        // request.
                        private void handleError(Throwable throwable) throws Exception {
                            if (mView != null) {
                                mView.loadCategory(categoryId);
                            }
                        }
                    }));
                }
            }
        });
    }
}
