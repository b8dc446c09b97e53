/*
 * Pages the square post list for a TopicView, 10 posts per request, using a last_post_id cursor,
 * and opens a post's detail page after fetching the post. On success loadList appends the page,
 * clearing the list first on refresh, stops load-more when the server reports nothing more, and
 * saves the new cursor. firstPage and refreshFlag decide whether an empty page shows the
 * no-more-data state.
 */
package com.zalretor.square.presenter.impl;

import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.lib.AppManger;
import com.zalretor.square.network.api.SquareApi;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.network.entity.SquareListResp;
import com.zalretor.square.topic.view.TopicView;
import com.zalretor.square.ui.PostDetailActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareListPresenter extends BasePresenter<TopicView> {
    private boolean firstPage = true;
    private long lastPostId;
    protected int refreshFlag;
    private int pageCount = 0;

    public void loadList(boolean isRefresh) {
        // The flag is held in a field, so a reply reads the value from the latest call; if a
        // refresh and a load-more overlap, both replies see the same value.
        refreshFlag = isRefresh ? 1 : 0;
        JSONObject params = new JSONObject();
        try {
            // The cursor is not reset on refresh; a refresh sends the saved cursor with is_refresh
            // 1.
            params.put("last_post_id", lastPostId);
            params.put("is_refresh", refreshFlag);
            params.put("size", 10);
        } catch(JSONException e) {
            e.printStackTrace();
        }

        addSubscribe(Speedy.get()
                .appendObservalApi(SquareApi.class)
                .getSquareList(params.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> {
                    return (SquareListResp) rsp.data;
                })
                .subscribe(data -> {
                    mView.resetLoadingState();
                    if (data.getList() != null && data.getList().size() > 0) {
                        mView.showContent();
                        // The list is cleared only when the refreshed page has posts, so an empty
                        // refresh keeps the old items.
                        if (refreshFlag == 1) {
                            mView.clearForRefresh();
                        }
                        mView.appendList(data.getList());
                    } else {
                        // An empty page shows no-more-data only on the first load or a refresh; an
                        // empty load-more changes nothing but the checks below.
                        if (firstPage || refreshFlag == 1) {
                            mView.showNoMoreData();
                        }
                    }

                    // Any has_more other than 1, including 0, stops load-more.
                    if (data.getHas_more() != 1) {
                        mView.stopLoadMore();
                    }

                    // The cursor and firstPage are updated even when the page was empty.
                    lastPostId = data.getLast_post_id();
                    firstPage = false;
                }, throwable -> {
                    if (refreshFlag == 1) {
                        Toaster.show(AppManger.getInstance().getApp(), "刷新失败，请重试");
                    }
                    mView.showErrorState();
                })
        );
    }

    public void jumpToPost(long postID) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", postID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.addSubscribe(Speedy.get()
                .appendObservalApi(SquareApi.class)
                .getSquareDetail(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> {
                    return (ListBean) rsp.data;
                })
                .subscribe(bean -> {
                    // A post without content opens nothing and shows no message.
                    if (bean.getContent() != null) {
                        PostDetailActivity.start(bean, -1);
                    }
                }, throwable -> {
                    Toaster.show(AppManger.getInstance().getApp(), "跳转失败，请重试");
                })
        );
    }
}
