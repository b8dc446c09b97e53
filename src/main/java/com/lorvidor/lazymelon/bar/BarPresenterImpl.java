/*
 * Each load or follow method serializes a request body with Gson, sends it as an async call
 * through mPip's API, and forwards the parsed result to the attached BarView. Most failed loads
 * forward an empty list, while a follow failure with code C0001 may start login or phone binding
 * and then retry through mLoginCallback. search fires bar, user and optionally group searches
 * together via RxJava, gathers them in BarCategoryBuffer, and reports one merged list when the
 * stream ends. loadRelatedBars pages bar results and publishes page 0 merged with
 * mLeadingCategories. attach must be called before responses arrive, because several callbacks use
 * mView without a null check.
 */
package com.lorvidor.lazymelon.bar;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserProfileActivity;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.eventbus.ObsoleteEvent;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.network.bar.BarReq;
import com.lorvidor.lazymelon.network.category.FollowCategoryReq;
import com.lorvidor.lazymelon.network.user.FollowUserReq;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.param.ChatGroupData;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.pushtoken.PushTokenManager;
import com.lorvidor.lazymelon.ui.feed.topic.TopicList;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BarPresenterImpl implements BarPresenter {

    /**
     * Remembered by followCategory so that mLoginCallback can retry the same follow after a
     * successful login.
     */
    private boolean mFollowFlag;
    private int mCategoryId;
    /**
     * Rx-based API used only by buildSearchObservable; every other request goes through mPip.
     */
    private ChatRoomApi mApi;
    /**
     * Subscription of the running search, disposed when a new search starts or when the stream
     * ends.
     */
    Disposable mSearchDisposable;
    public Pip mPip;
    BarView mView;

    /**
     * Cast to FragmentActivity for the login and phone-binding dialogs, so it must be one when a
     * follow fails with code C0001.
     */
    private Context mContext;
    /**
     * Static, so it is shared by every instance. It counts page-0 responses and errors in
     * loadRelatedBars. Each page-0 response resets it to 0 and publishes a merge.
     */
    private static int sRefreshCount;
    /**
     * Synchronized on only around the page-0 increment in loadRelatedBars.
     */
    private Object mLock = new Object();
    /**
     * Holds the latest loadRelatedBars page; it is cleared on each response, set to null after a
     * merged publish, and then created again on demand.
     */
    private List<CategoryData> mSearchResults;
    /**
     * Placed ahead of the page-0 results in publishMergedResults and reset to null there.
     */
    private List<CategoryData> mLeadingCategories;

    /**
     * Collects the responses of search by kind; it is emptied at the start of each search.
     */
    private BarCategoryBuffer mCategoryBuffer = new BarCategoryBuffer();

    /**
     * Needs MainApplication to be initialized, since it takes the shared Pip client from it.
     */
    public BarPresenterImpl() {
        mPip = MainApplication.getInstance().getPipClient();
        mApi = Speedy.get().appendObservalApi(ChatRoomApi.class);
    }

    @Override
    public void attach(BarView barView, Context context) {
        mView = barView;
        mContext = context;
    }

    /**
     * 加载全部话题
     */
    @Override
    public void loadAllCategories() {
        // A single request from offset 0 with a length of 10000, in the same BarReq shape that
        // loadCategoryPage uses.
        String json = new Gson().toJson(new BarReq(0, 10000));
        retrofit2.Call<BaseRsp> call = mPip.getApi().getAllCategories(json);
        // The RspCall is given the target type CategoryData[], so onReturn receives a RealRsp
        // holding that array and casts to match; the other loaders follow the same pattern.
        RspCall responseCall = new RspCall(CategoryData[].class) {
            @Override
            public void onReturn(Object data) {
                handleResponse((RealRsp<CategoryData[]>) data);
            }

            public void handleResponse(RealRsp<CategoryData[]> data) {
                if (mView != null) {
                    // Arrays.asList gives a fixed-size list backed by the response array, so the
                    // view cannot add items to it or remove items from it.
                    mView.onAllCategoriesLoaded(Arrays.asList(data.data));
                }
            }

            @Override
            public void onError(Throwable error) {
                if (mView != null) {
                    // On failure the view gets an empty list through the same callback used for
                    // success.
                    List<CategoryData> list = new ArrayList<>();
                    mView.onAllCategoriesLoaded(list);
                }
            }
        };

        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void loadCategoryPage(int offset, int length) {
        String json = new Gson().toJson(new BarReq(offset, length));
        retrofit2.Call<BaseRsp> call = mPip.getApi().getCategoryPage(json);
        RspCall responseCall = new RspCall(CategoryData[].class) {
            @Override
            public void onReturn(Object data) {
                handleResponse((RealRsp<CategoryData[]>) data);
            }

            @SuppressWarnings("unchecked")
            public void handleResponse(RealRsp<CategoryData[]> data) {
                if (mView != null) {
                    mView.onCategoryPageLoaded(Arrays.asList(data.data));
                }
            }

            @Override
            public void onError(Throwable error) {
                // Unlike the success path, this reaches mView without a null check.
                mView.onCategoryPageLoaded(new ArrayList<>());
            }
        };
        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void loadNextCategoryPage(int offset, int length) {
        String json = new Gson().toJson(new BarReq(offset, length));
        retrofit2.Call<BaseRsp> call = mPip.getApi().getNextCategoryPage(json);
        RspCall responseCall = new RspCall(CategoryData[].class) {
            @Override
            public void onReturn(Object data) {
                handleResponse((RealRsp<CategoryData[]>) data);
            }

            @SuppressWarnings("unchecked")
            public void handleResponse(RealRsp<CategoryData[]> data) {
                if (mView != null) {
                    mView.onNextCategoryPageLoaded(Arrays.asList(data.data));
                }
            }

            @Override
            public void onError(Throwable error) {
                mView.onNextCategoryPageLoaded(new ArrayList<>());
            }
        };
        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void loadTopCategories(int count) {
        // count is sent as the length, with offset 0.
        String json = new Gson().toJson(new BarReq(0, count));
        retrofit2.Call<BaseRsp> call = mPip.getApi().getTopCategories(json);
        RspCall responseCall = new RspCall(CategoryData[].class) {
            @Override
            public void onReturn(Object data) {
                handleResponse((RealRsp<CategoryData[]>) data);
            }

            public void handleResponse(RealRsp<CategoryData[]> data) {
                if (mView != null) {
                    mView.onTopCategoriesLoaded(Arrays.asList(data.data));
                }
            }

            @Override
            public void onError(Throwable error) {
                // The failure is not passed to the view; the message is read and dropped.
                error.getMessage();
            }
        };

        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void loadRecommendCategories() {
        // Always asks for six recommendations from offset 0.
        String json = new Gson().toJson(new BarReq(0, 6));
        retrofit2.Call<BaseRsp> call = mPip.getApi().getRecommendCategories(json);
        RspCall responseCall = new RspCall(CategoryData[].class) {
            @Override
            public void onReturn(Object data) {
                handleResponse((RealRsp<CategoryData[]>) data);
            }

            public void handleResponse(RealRsp<CategoryData[]> data) {
                if (mView != null) {
                    mView.onRecommendedLoaded(Arrays.asList(data.data));
                }
            }

            // Errors are ignored, so the view is not called on failure.
            @Override
            public void onError(Throwable error) {

            }
        };

        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void followCategory(final int categoryId, final boolean follow) {
        // Stored before the request so that mLoginCallback can repeat this exact follow once the
        // user has logged in.
        this.mCategoryId = categoryId;
        this.mFollowFlag = follow;
        String json = new Gson().toJson(new FollowCategoryReq(categoryId, follow));
        retrofit2.Call<BaseRsp> call = mPip.getApi().followCategory(json);
        // Captured once so that both reportLoadTime calls measure from the start of the request.
        long startTime = System.currentTimeMillis();
        RspCall responseCall = new RspCall(Object.class) {
            @Override
            public void onReturn(Object data) {
                handleResponse((RealRsp<Object>) data);
            }

            @SuppressWarnings("unchecked")
            public void handleResponse(RealRsp<Object> data) {
                if (mView != null) {
                    mView.onFollowCategoryResult(categoryId, follow);
                }
                PushTokenManager.getInstance().reportLoadTime(EMConstant.WebLoadSource.success, "api/category/follow/", startTime);
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                // The error is read as a CodeThrowable to check its code.
                CodeThrowable throwable = (CodeThrowable) error;
                // For C0001, a user who has a phone number but must still bind it is sent to phone
                // binding, and the failure time is not reported. A user without a phone number
                // gets an ObsoleteEvent and a login dialog, and the failure is then reported.
                // Every other case goes straight to the report.
                if ("C0001".equals(throwable.code)) {
                    if (LoginManager2.getInstance().hasPhoneNumber(MainApplication.getInstance())) {
                        if (LoginManager.getInstance().isBindPhoneRequired()) {
                            LoginManager.getInstance().setCallback(mLoginCallback)
                                    .startBindPhone((FragmentActivity) mContext);
                            return;
                        }
                    } else {
                        EventBus.getDefault().post(new ObsoleteEvent());
                        LoginManager2.getInstance().setSource("join_bar")
                                .loginWithDialog((FragmentActivity) mContext, mLoginCallback)
                                .setTitle("登录后能关注更多吧哦").show();
                    }
                }
                PushTokenManager.getInstance().reportLoadTime(EMConstant.WebLoadSource.fail, "api/category/follow/", startTime);
            }
        };

        this.mPip.asyncRequest(call, responseCall);
    }

    private void showNotBindToast() {
        Toaster.show(mContext.getResources().getString(R.string.logined_not_bind));

    }

    /**
     * Finishes the follow flow after a C0001 error. Cancel and failure show a toast, and skipping
     * binding shows the not-bound toast. Success retries followCategory with mCategoryId and
     * mFollowFlag, unless binding is still required.
     */
    LoginKey mLoginCallback = new LoginKey() {
        @Override
        public void onLoginCancel() {
            Toaster.show(MainApplication.getInstance(), "关注不成功，登录后重试");
        }

        @Override
        public void onLoginBindSkip() {
            showNotBindToast();
        }

        @Override
        public void onLoginFail(EMConstant.LoginFailEnum reason) {
            Toaster.show(MainApplication.getInstance(), "关注不成功，登录后重试");
        }

        @Override
        public void onLoginSuccess() {
            if (LoginManager.getInstance().isBindPhoneRequired()) {
                Toaster.show(mContext.getResources().getString(R.string.login_not_bind));
                return;
            }
            // Calling followCategory again stores the same values, so a second C0001 goes down the
            // login path again.
            followCategory(mCategoryId, mFollowFlag);
        }
    };

    @Override
    public void followUser(final long userId, boolean follow) {
        String json = new Gson().toJson(new FollowUserReq(userId, follow));
        retrofit2.Call<BaseRsp> call = mPip.getApi().followUser(json);
        long startTime = System.currentTimeMillis();
        RspCall responseCall = new RspCall(Object.class) {
            @Override
            public void onReturn(Object data) {
                handleResponse((RealRsp<Object>) data);
            }

            @SuppressWarnings("unchecked")
            public void handleResponse(RealRsp<Object> data) {
                if (mView != null) {
                    mView.onFollowUserResult(userId, follow);
                }
                PushTokenManager.getInstance().reportLoadTime(EMConstant.WebLoadSource.success, "api/user/follow/", startTime);
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                // The toast text depends on follow; unlike followCategory, no load time is
                // reported on failure.
                Toaster.show(MainApplication.getInstance(), (follow ? "关注" : "取消关注") + "失败，请重试");
            }
        };

        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void loadRelatedBars(String keyword, final int page) {
        // Pages of 5 bars. Page 0 is published merged with mLeadingCategories. Later pages go
        // straight to the view.
        String json = new Gson().toJson(new BarReq(page, 5, keyword));
        retrofit2.Call<BaseRsp> call = mPip.getApi().searchBars(json);
        RspCall responseCall = new RspCall(CategoryData[].class) {
            @Override
            public void onReturn(Object data) {
                handleResult((RealRsp<CategoryData[]>) data);
            }

            @SuppressWarnings("unchecked")
            public void handleResult(RealRsp<CategoryData[]> data) {
                if (page == 0) {
                    // Only page-0 responses increment the count, and only they do it under mLock.
                    synchronized (mLock) {
                        sRefreshCount++;
                    }
                }
                if (mSearchResults == null) {
                    mSearchResults = new ArrayList<>();
                }
                // Cleared for each response so an earlier page never shows up again in this one.
                mSearchResults.clear();
                if (data.data != null && data.data.length > 0) {
                    if (page == 0) {
                        CategoryData certainBar = new CategoryData();
                        certainBar.setCategoryId(0);
                        certainBar.setCategory("相关吧");
                        certainBar.setSymbol(3);
                        mSearchResults.add(0, certainBar);
                    }
                    mSearchResults.addAll(Arrays.asList(data.data));
                    // On page 0 the loop starts at 1 to keep the header's symbol 3. For example,
                    // three bars on page 0 give [header 3, bar 4, bar 4, bar 4], while three bars
                    // on page 2 give three items with symbol 4.
                    for (int i = (page == 0 ? 1 : 0); i < mSearchResults.size(); i++) {
                        mSearchResults.get(i).setSymbol(4);
                    }

                }
                // An empty later page is delivered as an empty list, an empty page 0 as an empty
                // merge.
                if (page > 0) {
                    mView.onRelatedBarsLoaded(mSearchResults);
                } else if (sRefreshCount >= 1) {
                    // Reset before publishing, so the next page 0 counts from 0.
                    sRefreshCount = 0;
                    // publishMergedResults sets mSearchResults to null, so the next response
                    // builds a fresh list.
                    publishMergedResults();
                }
            }

            @Override
            public void onError(Throwable error) {
                // An error on any page counts as a refresh but never publishes. The next page-0
                // success resets the count.
                sRefreshCount++;
                // A page-0 error publishes nothing, so the view is not told; later pages get an
                // empty list.
                if (page > 0) {
                    mView.onRelatedBarsLoaded(new ArrayList<>());
                }
            }
        };
        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void openUserProfile(long userId) {
        // Starts the profile screen from mContext.
        UserProfileActivity.start(mContext, userId);
    }

    @Override
    public void loadFeed() {
        JSONObject body = new JSONObject();
        try {
            // Only the length, 50, is sent. If building the body fails, no request is made and the
            // view is never called.
            body.put("length", 50);
        } catch (JSONException e) {
            return;
        }
        retrofit2.Call<BaseRsp> call = mPip.getApi().getTopicList(body.toString());
        RspCall responseCall = new RspCall(TopicList.class) {
            @Override
            public void onReturn(Object data) {
                handleResult((RealRsp<TopicList>) data);
            }

            @SuppressWarnings("unchecked")
            public void handleResult(RealRsp<TopicList> data) {
                // data.data is passed on without a check; on error the view receives null instead.
                mView.onFeedLoaded(data.data);
            }

            @Override
            public void onError(Throwable throwable) {
                mView.onFeedLoaded(null);
            }
        };
        this.mPip.asyncRequest(call, responseCall);
    }

    @Override
    public void search(String keyword) {
        // A running search is disposed first, so only the new keyword fills the emptied buffer.
        if (mSearchDisposable != null && !mSearchDisposable.isDisposed()) {
            mSearchDisposable.dispose();
        }
        mCategoryBuffer.clear();

        // Each onNext carries the response of one API, in whatever order the requests finish.
        buildSearchObservable(keyword).compose(SchedulerTransformer.create())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object data) {
                        handleResult((RealRsp) data);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Kept so that a later search can cancel this one.
                        mSearchDisposable = disposable;
                    }

                    // Dispatches on the runtime type of the array; null data or any other type is
                    // ignored.
                    public void handleResult(RealRsp<? extends Object[]> data) {
                        if (data.data instanceof CategoryData[]) {
                            mCategoryBuffer.addBarCategories((CategoryData[]) data.data);
                        } else if (data.data instanceof LoginRsp[]) {
                            mCategoryBuffer.addUserCategories((LoginRsp[]) data.data);
                        } else if (data.data instanceof ChatGroupData[]) {
                            mCategoryBuffer.addGroupCategories((ChatGroupData[]) data.data);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Results are reported on failure too, with whatever had arrived by then.
                        reportSearchResults();
                        error.printStackTrace();
                        // Disposed after the terminal event as well.
                        if (mSearchDisposable != null) {
                            mSearchDisposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        reportSearchResults();
                        if (mSearchDisposable != null) {
                            mSearchDisposable.dispose();
                        }
                    }
                });
    }

    /**
     * Bars are limited to 5 and users to 2, both from offset 0. Groups, also limited to 2, are
     * searched only when getSquareChatTabEnable() returns 1. Observable.merge runs the requests
     * together and ends with an error as soon as any source fails, which is why onError still
     * reports the partial buffer.
     */
    private Observable<RealRsp<? extends Object[]>> buildSearchObservable(String keyword) {
        String barParams = new Gson().toJson(new BarReq(0, 5, keyword));
        Observable catsObset = mApi.searchCategory(barParams);

        String userParams = new Gson().toJson(new BarReq(0, 2, keyword));
        Observable userObset = mApi.searchUser(userParams);

        if (ClientConfig.getSquareChatTabEnable() == 1) {
            String groupParams = new Gson().toJson(new BarReq(0, 2, keyword));
            Observable groupObset = mApi.searchChat(groupParams);

            return Observable.merge(catsObset, userObset, groupObset);
        } else {
            return Observable.merge(catsObset, userObset);
        }
    }

    /**
     * The view receives the buffer's own result list, which the next search's clear empties; the
     * status logged is the bitmask from computeStatus.
     */
    private void reportSearchResults() {
        mView.onRelatedBarsLoaded(mCategoryBuffer.buildMergedList());
        Map<String, Object> map = new HashMap<>();
        map.put("status", mCategoryBuffer.computeStatus());
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_search", "bar_search_results", map);
    }

    /**
     * Example: with no leading categories and a page 0 of three bars plus the header, the view
     * gets a four-item list and status is 2. If both lists are empty, the view gets an empty list
     * and status is 0.
     */
    private void publishMergedResults() {
        List<CategoryData> mergedList = new ArrayList<>();
        // status：1 仅有 mLeadingCategories，2 仅有搜索结果，3 两者都有
        int status = 0;
        if (mLeadingCategories != null && mLeadingCategories.size() > 0) {
            mergedList.addAll(0, mLeadingCategories);
            status = 1;
        }
        if (mSearchResults != null && mSearchResults.size() > 0) {
            mergedList.addAll(mSearchResults);
            if (status == 0) {
                status = 2;
            } else if (status == 1) {
                status = 3;
            }
        }
        mView.onRelatedBarsLoaded(mergedList);
        // Reset so that the next page-0 merge starts without stale items.
        mLeadingCategories = null;
        mSearchResults = null;

        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "bar_search", "bar_search_results", map);
    }
}
