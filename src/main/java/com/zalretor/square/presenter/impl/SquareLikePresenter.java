/*
 * Toggles the like on a square list item, writes the server's new like state and count back into
 * that adapter item, and then asks the fragment to redraw the row. bindAdapter must run first,
 * since likePost and updateLike read items from the adapter it stores. Requests are kept in a
 * private DisposableManager that dispose releases.
 */
package com.zalretor.square.presenter.impl;

import android.support.v7.widget.RecyclerView;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.square.network.api.SquareApi;
import com.zalretor.square.network.entity.LikeResp;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.SquareFragment;
import com.zalretor.square.ui.adapter.SquareListAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class SquareLikePresenter {
    private SquareFragment fragment;
    private SquareListAdapter adapter;
    private DisposableManager disposables = new DisposableManager();

    public SquareLikePresenter(SquareFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The RecyclerView's adapter must be a SquareListAdapter, or the cast throws.
     */
    public void bindAdapter(RecyclerView recyclerView) {
        adapter = (SquareListAdapter) recyclerView.getAdapter();
    }

    public void likePost(int pos, ListBean bean) {
        if (checkLogin()) {
            return;
        }
        if (null == bean) {
            return;
        }
        // The post id is taken from the adapter's item at pos, while the like or cancel choice
        // comes from the passed bean.
        ListBean dataBean = adapter.getItem(pos);

        JSONObject param = new JSONObject();
        try {
            param.put("id", dataBean.getId());
            param.put("type", 1);
            // A bean with liked 1 sends is_cancel=1 to undo the like; any other value likes the
            // post.
            if (bean.getLiked() == 1) {
                param.put("is_cancel", 1);
            }
        } catch (JSONException e) {
            return;
        }

        disposables.add(Speedy.get()
                .appendObservalApi(SquareApi.class)
                .likeOrDislike(param.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    // A reply without data is dropped with no message and no change to the item.
                    if (rsp == null || rsp.data == null) {
                        return;
                    }
                    updateLike(pos, rsp.data, rsp.msg);
                }, throwable -> {
                    if (throwable instanceof CodeThrowable) {
                        // Only the server-coded branch dismisses the fragment's loading dialog,
                        // before toasting the server message; other errors show a fixed network
                        // toast.
                        fragment.dismissLoadingDialog();
                        Toaster.show(fragment.getActivity(), throwable.getMessage());
                    } else {
                        showNetworkError();
                    }
                })
        );
    }

    private boolean checkLogin() {
        if (UserInfoManager.isLogin(fragment.getActivity())) {
            return false;
        }
        LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.square_page.toString())
                .loginWithDialog(fragment.getActivity(), new LoginKey() {
                    @Override
                    public void onLoginSuccess() {

                    }
                }).setTitle("请登录").show();
        return true;
    }

    /**
     * Reads the item at pos again when the reply arrives and writes the server's liked flag and
     * count into it. It then asks the fragment to redraw that row, shown as liked when the flag is
     * 1.
     */
    private void updateLike(int pos, LikeResp data, String tips) {
        ListBean bean = adapter.getItem(pos);
        bean.setLiked(data.getLiked());
        bean.setDigg_num(data.getDigg_num());
        fragment.updateItemState(pos, data.getLiked() == 1);
    }


    private void showNetworkError() {
        Toaster.show(fragment.getActivity(), "网络异常，请稍后重试");
    }

    /**
     * Disposes every subscription added by likePost.
     */
    public void dispose() {
        disposables.dispose();
    }
}
