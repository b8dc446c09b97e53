/*
 * Drives the post menu. onMenuOpen records the post and adapter; when logged in it fetches the
 * follow status and shows the menu only then, otherwise it shows the menu as not followed. The
 * menu calls back follow, reportPost and deletePost, each posting a JSON body through SquareApi on
 * the io scheduler and handling the reply on the main thread. All of these read the bean stored by
 * the latest onMenuOpen, so that call must come first. Every subscription goes into one
 * DisposableManager that dispose cancels.
 */
package com.zalretor.square.ui.menu;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.square.network.api.SquareApi;
import com.zalretor.square.network.entity.FollowResp;
import com.zalretor.square.network.entity.FollowStatusResp;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.SquareFragment;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.util.ContentTypeCodes;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareMenuPresenter {

    private Context context;
    private DisposableManager disposables = new DisposableManager();
    private SquareItemMenu menu;
    private ListBean bean;
    private SquareFragment fragment;
    private SquareListAdapter adapter;

    public SquareMenuPresenter(Context context, SquareItemMenu menu, SquareFragment fragment) {
        this.context = context;
        this.menu = menu;
        this.fragment = fragment;
        this.menu.setListener(this);
    }

    public void onMenuOpen(ListBean bean, SquareListAdapter adapter) {
        this.bean = bean;
        this.adapter = adapter;
        // When not logged in, setUid is not called, so the menu keeps the uid from any earlier
        // status response.
        if (UserInfoManager.isLogin(context)) {
            checkFollowStatus(bean.getUid());
        } else {
            menu.setFollowed(false);
            menu.show();
        }


    }

    public void follow(long uid, boolean isFollow) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("focus_uid", uid);
            jsonParams.put("is_follow", isFollow);
        } catch (JSONException e) {
            return;
        }
        // The cast in map yields null when the reply has no data. RxJava 2 rejects a null from
        // map, so that case ends in onFollowError like a network failure.
        disposables.add(Speedy.get().appendObservalApi(SquareApi.class)
                .followUser(jsonParams.toString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(SquareMenuPresenter::toFollowResp)
                .subscribe(this::onFollowResult, this::onFollowError)
        );
    }

    private static FollowResp toFollowResp(RealRsp realRsp) throws Exception{
        return (FollowResp) realRsp.data;
    }

    private void onFollowError(Throwable throwable) throws Exception{
        Toaster.show(context, "网络异常，请稍后重试");
        Log.d("IMP", String.valueOf(throwable.getMessage()));
    }

    void onFollowResult(FollowResp resp) {
        // The follow reply is matched against the exact text "True". Any other value, including
        // null, which TextUtils.equals accepts, counts as an unfollow; for example, "true" in
        // lower case gives the unfollow event and toast.
        String eventName = TextUtils.equals(resp.getIs_follow(), "True") ? "follow" :
                "unfollow";
        String toastText = TextUtils.equals(resp.getIs_follow(), "True")
                ? "关注成功" : "已取消关注";
        Toaster.show(context, toastText);
        Map<String, Object> map = new HashMap<>();
        // A failure while filling the map is printed, and the event is still reported with
        // whatever entries were added before it.
        try {
            map.put("post_type", ContentTypeCodes.buildContentCode(bean));
            map.put("post_id", bean.getId());
            map.put("to_uid", resp.getFocus_uid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent(eventName, "square_page", map);
    }

    public void reportPost() {
        JSONObject jsonParams = new JSONObject();
        try {
            // The request sends type 4, while the report page below is opened with type 24; both
            // values are passed on unchanged.
            jsonParams.put("type", 4);
            jsonParams.put("vid", bean.getId());
        } catch (JSONException e) {
            return;
        }
        disposables.add(Speedy.get().appendObservalApi(SquareApi.class)
                .getReportCategories(jsonParams.toString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReportResponse, this::onReportError));
    }

    private void onReportResponse(RealRsp rsp) throws Exception{
        // A reply with no data calls onReportEmpty, which does nothing, so the user gets no
        // feedback.
        if(rsp != null && rsp.data != null) openReportPage((ReportItemData[]) rsp.data);
        else onReportEmpty();
    }

    private void onReportError(Throwable throwable) throws Exception{
        Toaster.show(context, "网络异常，请稍后重试");
        Log.d("IMP", String.valueOf(throwable.getMessage()));
    }

    private void onReportEmpty() {

    }

    private void openReportPage(ReportItemData[] data) {
        ArrayList reportItems = new ArrayList<>(Arrays.asList(data));
        ARouter.getInstance()
                .build("/act/userReport")
                .withInt("type", 24)
                .withParcelableArrayList("category", reportItems)
                .withLong("vid", bean.getId())
                .navigation();
    }

    public void checkFollowStatus(long uid) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("focus_uid", uid);
        } catch (JSONException e) {
            return;
        }
        // The loading dialog is dismissed in both the success and the error handler, and the menu
        // is shown only after the status arrives.
        fragment.showLoadingDialog();
        disposables.add(Speedy.get().appendObservalApi(SquareApi.class)
                .getFollowStatus(jsonParams.toString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(SquareMenuPresenter::toFollowStatusResp)
                .subscribe(followStatusResp -> onFollowStatusLoaded(uid, followStatusResp),
                        this::onFollowStatusError));
    }

    private static FollowStatusResp toFollowStatusResp(RealRsp realRsp) throws Exception{
        return (FollowStatusResp) realRsp.data;
    }

    private void onFollowStatusLoaded(long uid, FollowStatusResp followStatusResp) throws Exception{
        fragment.dismissLoadingDialog();
        // An exception here, such as parseLong failing on focus_uid, is passed by RxJava's lambda
        // observer to onFollowStatusError, which shows the network error.
        onFollowStatus(uid, followStatusResp);
    }

    private void onFollowStatusError(Throwable throwable) throws Exception{
        fragment.dismissLoadingDialog();
        showNetworkError();
    }

    void onFollowStatus(long uid, FollowStatusResp resp) {
        // Here the status uses "1" for followed, unlike the "True" of the follow reply. The uid
        // the menu uses comes from this response, not from the bean.
        menu.setFollowed("1".equals(resp.getIs_follow()))
                .setUid(Long.parseLong(resp.getFocus_uid()));
        menu.show();
    }

    void deletePost() {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("id", bean.getId());
        } catch (JSONException e) {
            return;
        }
        disposables.add(Speedy.get().appendObservalApi(SquareApi.class)
                .deleteSquare(jsonParams.toString())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objectRealRsp -> onDeleteSuccess(objectRealRsp),
                        throwable -> onDeleteError(throwable)));
    }

    private void onDeleteSuccess(RealRsp<Object> rsp) throws Exception{
        // With no adapter recorded the reply is ignored: the list is not updated and no delete
        // event is reported.
        if(adapter != null){
            adapter.delete(bean);
            trackPostDelete();
        }
    }

    private void onDeleteError(Throwable e) throws Exception{
        // A CodeThrowable shows its own message; any other error shows a fixed failure text.
        if(e instanceof CodeThrowable){
            Toaster.show(context, e.getMessage());
        } else{
            Toaster.show(context, "删除失败");
        }
    }

    private void trackPostDelete() {
        Map<String, Object> map = new HashMap<>();
        try {
            // Here post_type is bean.getSource(), not the content code used for follow events.
            map.put("post_type", bean.getSource());
            map.put("post_id", bean.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogReporter.getInstance().reportEvent("post_delete", "square_page", map);
    }

    public void dispose() {
        // Cancels pending requests, so their handlers no longer touch the menu, fragment or
        // adapter.
        disposables.dispose();
    }

    void showNetworkError() {
        Toaster.show(context, "网络异常，请稍后重试");
        menu.dismiss();
    }

}
