/*
 * Loads the current user's author info and passes it to UserInfoFragment. The last non-null data
 * for each user id is kept in a static cache. When a reply has no data or the request fails, the
 * cached entry is shown, and otherwise the view's noop is called. loadAuthor and openProfile both
 * read from mView, so a view must be bound when they are called.
 */
package com.lorvidor.lazymelon.ui.mine.presenter;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserProfileActivity;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.network.AuthorInfo.AuthorInfoReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.main.UserInfoFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.lib.core.base.param.feed.AuthorInfoRsp;

public class UserInfoPresenter extends BasePresenter<UserInfoFragment> {
    /**
     * Static and shared by every presenter instance; it is emptied only by clearCache.
     */
    private static LongSparseArray<AuthorInfoRsp> authorCache = new LongSparseArray<>();

    public void loadAuthor() {
        // With no stored user id, no request is made.
        if (TextUtils.isEmpty(UserInfoManager.getUserId(mView.getActivity()))) {
            return;
        }
        // Long.valueOf throws NumberFormatException for a non-numeric id.
        long uid = Long.valueOf(UserInfoManager.getUserId(mView.getActivity()));
        AuthorInfoReq req = new AuthorInfoReq(uid);
        Gson gson = new Gson();
        String json = gson.toJson(req);
        Pip pip = MainApplication.getInstance().getPipClient();
        pip.asyncRequest(
                pip.getApi().getAuthorInfo(json),
                new RspCall(AuthorInfoRsp.class) {

                    @Override public void onReturn(Object object) {
                        handleResult((RealRsp<AuthorInfoRsp>) object);
                    }

                    public void handleResult(RealRsp<AuthorInfoRsp> rsp) {
                        // Guards against a view detached before the reply arrives.
                        if (mView == null) {
                            return;
                        }

                        // Only non-null data is cached and shown; otherwise the cached entry for
                        // this uid is used if present.
                        if (rsp.data != null) {
                            authorCache.put(uid, rsp.data);
                            mView.showUserInfo(rsp.data);
                        }else {
                            if (authorCache.indexOfKey(uid) >= 0) {
                                mView.showUserInfo(authorCache.get(uid));
                            }else {
                                mView.noop();
                            }
                        }
                    }

                    @Override public void onError(Throwable throwable) {
                        if (mView == null) {
                            return;
                        }

                        // A failure falls back to the cache in the same way as an empty reply.
                        if (authorCache.indexOfKey(uid) < 0) {
                            mView.noop();
                        } else {
                            mView.showUserInfo(authorCache.get(uid));
                        }

                    }
                }
        );
    }

    /**
     * Opens the given user's profile using the bound view's context.
     */
    public void openProfile(long userId) {
        UserProfileActivity.start(mView.getContext(), userId);
    }

    /**
     * Drops cached info for every user, shared across all instances.
     */
    public void clearCache() {
        authorCache.clear();
    }
}
