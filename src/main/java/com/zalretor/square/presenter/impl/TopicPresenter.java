/*
 * Drives a single topic's page: a paged list of its posts, the topic header, and following the
 * topic. setTopicId must come before any load, because every request body carries topic_id;
 * attachView stores the TopicView that receives all results. Each request builds a JSON body, runs
 * on the io scheduler and delivers on the main thread, with its Disposable handed to the inherited
 * addSubscribe. Paging pairs pageIndex with the inherited refreshFlag, which loadList sets and the
 * result handlers read later to tell a refresh from a load-more.
 */
package com.zalretor.square.presenter.impl;

import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.AppManger;
import com.zalretor.square.topic.view.TopicView;
import com.zalretor.square.network.api.SquareApi;
import com.zalretor.square.network.entity.SquareListResp;
import com.zalretor.square.network.entity.TopicAttention;
import com.zalretor.square.network.entity.TopicDetail;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicPresenter extends SquareListPresenter {

    private long topicId;
    /**
     * Zero-based page to request next. It advances only after a non-empty page is appended, so a
     * failed or empty load asks for the same index again.
     */
    private int pageIndex = 0;

    @Override
    public void attachView(TopicView mView) {
        TopicPresenter.this.setView(mView);
    }

    public TopicPresenter setTopicId(long topicId) {
        this.topicId = topicId;
        return this;
    }

    public void setView(TopicView topicView){
        mView = topicView;
    }

    @Override
    public void loadList(boolean isRefresh) {
        // 1 while a refresh is in progress, 0 when loading more
        refreshFlag = isRefresh ? 1 : 0;
        if (isRefresh) {
            // A refresh restarts at the first page. Old items are not cleared here but in the
            // view's clearForRefresh, just before the new page is appended.
            pageIndex = 0;
        }

        JSONObject object = new JSONObject();
        try {
            // Ten posts per page. Example: a refresh sends index 0; a reply with 10 posts moves
            // pageIndex to 1, so the next load-more asks for index 1.
            object.put("size", 10);
            object.put("index", pageIndex);
            object.put("topic_id", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // map runs after observeOn, so the payload is unwrapped on the main thread.
        addSubscribe(Speedy.get().appendObservalApi(SquareApi.class)
                .getTopicPosts(object.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(rsp -> toListBean(rsp))
                .subscribe(resp -> TopicPresenter.this.onListLoaded(resp), error -> TopicPresenter.this.onListError(error)));
    }

    private static SquareListResp toListBean(RealRsp<SquareListResp> rsp) throws Exception {
        return rsp.data;
    }

    private void onListLoaded(SquareListResp resp) throws Exception {
        mView.resetLoadingState();
        if (resp.getList() != null && resp.getList().size() > 0) {
            mView.showContent();
            // Old items are cleared only once new ones are in hand, so a refresh that returns
            // nothing leaves the old list visible.
            if (refreshFlag == 1) {
                mView.clearForRefresh();
            }

            mView.appendList(resp.getList());
            pageIndex++;
        }

        else if (mView.getItemCount() == 0 || refreshFlag == 1) {
            // Reached with an empty page during a refresh or when nothing is loaded; an empty
            // load-more on a non-empty list shows nothing.
            mView.showNoMoreData();
        }

        // Any has_more other than 1, including 0, turns load-more off until clearForRefresh
        // resumes it.
        if (resp.getHas_more() != 1) {
            mView.stopLoadMore();
        }
    }

    private void onListError(Throwable error) throws Exception {
        // Only a failed refresh toasts. Both cases then go to showErrorState, which picks the
        // error page or paused load-more by item count.
        if (refreshFlag == 1) {
            Toaster.show(AppManger.getInstance().getApp(), "刷新失败，请重试");
        }
        mView.showErrorState();
    }

    public void loadTopicDetail() {
        JSONObject object = new JSONObject();
        try {
            object.put("topic_id", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Speedy.get().appendObservalApi(SquareApi.class)
                .getTopicDetail(object.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RealRsp<TopicDetail>>() {
                    @Override
                    public void onNext(RealRsp<TopicDetail> baseRsp) {
                        handleTopicDetail(baseRsp);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registered on subscribe, before any result, so the request can be
                        // disposed with the presenter's other subscriptions.
                        addSubscribe(d);
                    }

                    public void handleTopicDetail(RealRsp<TopicDetail> baseRsp) {
                        // A reply with null data is handled like a failed request.
                        if (baseRsp != null && baseRsp.data != null) {
                            mView.showTopicDetail(baseRsp.data);
                        } else {
                            mView.showTopicLoadError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showTopicLoadError();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }

    public void followTopic(int action) {
        JSONObject object = new JSONObject();
        try {
            // action is sent unchanged; the view is updated from the server's is_follow, not from
            // action.
            object.put("act_type", action);
            object.put("topic_id", topicId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Speedy.get().appendObservalApi(SquareApi.class)
                .followTopicRequest(object.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RealRsp<TopicAttention>>() {
                    @Override
                    public void onNext(RealRsp<TopicAttention> baseRsp) {
                        handleFollow(baseRsp);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscribe(d);
                    }

                    public void handleFollow(RealRsp<TopicAttention> baseRsp) {
                        if (baseRsp != null && baseRsp.data != null) {
                            mView.showFollowState(baseRsp.data.getIs_follow());
                        } else {
                            mView.showFollowError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showFollowError();
                    }

                    @Override
                    public void onComplete() {

                    }

                });
    }
}
