package com.lorvidor.lazymelon.ui.main.contract;

import com.lorvidor.lazymelon.network.user.UserInfo;

/**
 * The main screen (FourFeedActivity) and its presenter: the presenter builds the screen's tabs,
 * loads the user's info and moves between the bottom tabs; the view shows them.
 */
public interface FourFeedContract {

    interface FourFeedView<P> {
        void setPresenter(P presenter);

        void initViews();

        void initTopTabs();

        void initBottomTabs();

        void onUserInfoReceived(UserInfo user);

        void onLoginPrompted();

        void onBottomTabClicked(int selectTab);

        void onTabReselected();

        void notifyPauseCurrentTab();

        void notifyResumeCurrentTab();

        void notifyTabChange(int fromTab, int toTab);

        String getSourceFrom();

        void setSourceFrom(String fromTag);
    }

    interface FourFeedPresenter {
        void start();

        boolean isReady();

        void loadUserInfo();

        void refreshAfterLogin();

        void onBottomTabSelected(int tabId);

        void onTabClick(int tabId);

        void onTabChanged(int fromTab, int toTab);

        void switchTab(int fromTab, int toTab);
    }
}
