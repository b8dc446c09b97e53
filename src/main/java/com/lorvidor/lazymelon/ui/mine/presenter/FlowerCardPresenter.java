/*
 * Loads the current user's weekly and total flower counts and passes them to FlowerCardFragment.
 * The last valid response for each user id is kept in a static cache. When a reply lacks data or
 * the request fails, the cached entry is shown if there is one, and otherwise the rank view is
 * reset. loadFlowers needs a bound view, because it reads the activity from mView before making
 * the request.
 */
package com.lorvidor.lazymelon.ui.mine.presenter;

import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.network.user.UserFlowerInfoReq;
import com.lorvidor.lazymelon.network.user.UserFlowerInfoRsp;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.mine.FlowerCardFragment;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

public class FlowerCardPresenter extends BasePresenter<FlowerCardFragment> {
    /**
     * Static, so it outlives presenter instances and is shared by all of them; only clearCache
     * empties it.
     */
    private static LongSparseArray<UserFlowerInfoRsp> flowerCache = new LongSparseArray<>();

    public void loadFlowers() {
        // Without a user id, no request is made and the view is left untouched.
        if (TextUtils.isEmpty(UserInfoManager.getUserId(mView.getActivity()))) {
            return;
        }

        // Long.valueOf throws NumberFormatException if the stored id is not numeric.
        long uid = Long.valueOf(UserInfoManager.getUserId(mView.getActivity()));
        UserFlowerInfoReq req = new UserFlowerInfoReq(uid);
        Gson gson = new Gson();
        String json = gson.toJson(req);
        Pip pip = MainApplication.getInstance().getPipClient();
        pip.asyncRequest(
                pip.getApi().getUserFlowerInfo(json),
                new RspCall(UserFlowerInfoRsp.class) {

                    @Override
                    public void onReturn(Object object) {
                        handleResult((RealRsp<UserFlowerInfoRsp>)object);
                    }

                    public void handleResult(RealRsp<UserFlowerInfoRsp> rsp) {
                        // The view may have been detached while the request was in flight.
                        if (mView == null) {
                            return;
                        }

                        // A reply counts as valid only if it has a weekly flower value; a null
                        // reply or null data falls back the same way.
                        if (rsp == null || rsp.data == null || rsp.data.getWeeklyFlower() == null) {
                            if (flowerCache.indexOfKey(uid) >= 0) {
                                UserFlowerInfoRsp cached = flowerCache.get(uid);
                                mView.showWeeklyFlower(cached.getWeeklyFlower(), cached.getTotalFlower());
                            }else {
                                mView.resetRankView();
                            }
                        }else {
                            // Only valid replies are cached, so a failed or empty reply never
                            // replaces good data.
                            flowerCache.put(uid, rsp.data);
                            mView.showWeeklyFlower(rsp.data.getWeeklyFlower(), rsp.data.getTotalFlower());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (mView == null) {
                            return;
                        }

                        // A failure falls back like an empty reply: to cached data if any,
                        // otherwise to a reset view.
                        if (flowerCache.indexOfKey(uid) < 0) {
                            mView.resetRankView();
                        } else {
                            UserFlowerInfoRsp rsp = flowerCache.get(uid);
                            mView.showWeeklyFlower(rsp.getWeeklyFlower(), rsp.getTotalFlower());
                        }

                    }
                }
        );
    }

    /**
     * Clears the cache for every user and every instance, since the cache is static.
     */
    public void clearCache() {
        flowerCache.clear();
    }
}
