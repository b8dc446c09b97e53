package com.lorvidor.lazymelon.ui.main.presenter;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.support.v4.app.FragmentManager;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.network.user.UserInfo;
import com.lorvidor.lazymelon.network.user.UserInfoReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.ui.main.contract.FourFeedContract;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;

/**
 * The main screen's presenter. It hands itself to the view when made (the activity adds it as a
 * lifecycle observer in onCreate); start() builds the screen; the user's info comes from
 * get_user_info, and a failed request counts as no logged-in user. The screen's pause and resume
 * reach its current tab. Nothing reaches the view once it is destroyed.
 */
public class FourFeedPresenter implements FourFeedContract.FourFeedPresenter, LifecycleObserver {
    private final FourFeedContract.FourFeedView<FourFeedContract.FourFeedPresenter> view;
    private final Pip pip;
    private boolean ready;
    private boolean destroyed;

    public FourFeedPresenter(FourFeedContract.FourFeedView<FourFeedContract.FourFeedPresenter> view,
                             FragmentManager fragmentManager) {
        this.view = view;
        this.pip = MainApplication.getInstance().getPipClient();
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.initViews();
        view.initTopTabs();
        view.initBottomTabs();
        ready = true;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void loadUserInfo() {
        pip.asyncRequest(pip.getApi().getUserInfo(new Gson().toJson(new UserInfoReq())),
                new RspCall<RealRsp<UserInfo>>(UserInfo.class) {
                    @Override
                    public void onReturn(RealRsp<UserInfo> rsp) {
                        if (!destroyed && rsp.data != null) {
                            view.onUserInfoReceived(rsp.data);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (!destroyed) {
                            view.onLoginPrompted();
                        }
                    }
                });
    }

    /** After a login the tab on screen shows again, now for the user. */
    @Override
    public void refreshAfterLogin() {
        view.notifyResumeCurrentTab();
    }

    @Override
    public void onBottomTabSelected(int tabId) {
        view.onBottomTabClicked(tabId);
    }

    @Override
    public void onTabClick(int tabId) {
        view.onBottomTabClicked(tabId);
    }

    @Override
    public void onTabChanged(int fromTab, int toTab) {
        view.notifyTabChange(fromTab, toTab);
    }

    @Override
    public void switchTab(int fromTab, int toTab) {
        view.notifyTabChange(fromTab, toTab);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        view.notifyPauseCurrentTab();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    void onResume() {
        view.notifyResumeCurrentTab();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        destroyed = true;
    }

    /** A host that only adds the presenter as an observer (the single-video screen) is started once created. */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        if (!ready) {
            start();
        }
    }
}
