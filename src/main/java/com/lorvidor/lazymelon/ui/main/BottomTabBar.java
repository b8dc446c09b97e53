/*
 * Drives the bottom tab bar of the main feed screen: three text tabs (message, talk, myself)
 * indexed 0 to 2 by their position in tabIds, plus an add button and a tips slot on the message
 * tab. Clicks on the three tabs respond only after refresh has wired them. A click becomes
 * presenter.onTabClick followed by presenter.switchTab(current, target), with a login flow first
 * for the message and myself tabs when no user is logged in. The visual state changes only through
 * selectTab, which is also the only place currentTab is updated.
 */
package com.lorvidor.lazymelon.ui.main;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.ui.main.contract.FourFeedContract;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

/**
 * 这个包住了底部的 tab 条
 */
class BottomTabBar {
    /**
     * The order defines the tab index used throughout this class: 0 message, 1 talk, 2 myself. The
     * add tab is not listed, so it never gets the shared click listener.
     */
    private final int[] tabIds = new int[]{
            R.id.four_feed_bottom_tab_msg,
            R.id.four_feed_bottom_tab_talk,
            R.id.four_feed_bottom_tab_myself};

    private final FourFeedContract.FourFeedPresenter presenter;

    private final View rootView;
    private final View myselfTab;
    private final View talkTab;
    private final View msgTab;
    private final View addTab;
    private final View audioRecordContainer;
    /**
     * Holds whatever view showTips last inserted; hideTips only hides it and leaves it attached.
     */
    private RelativeLayout msgTipsContainer;

    /**
     * Starts at 1, the talk tab, which is also the fallback index of indexOfTab; only selectTab
     * changes it.
     */
    private int currentTab = 1;

    BottomTabBar(View rootView, FourFeedContract.FourFeedPresenter presenter) {
        this.rootView = rootView;
        this.presenter = presenter;
        msgTab = rootView.findViewById(R.id.four_feed_bottom_tab_msg);
        talkTab = rootView.findViewById(R.id.four_feed_bottom_tab_talk);
        addTab = rootView.findViewById(R.id.four_feed_bottom_tab_add);
        myselfTab = rootView.findViewById(R.id.four_feed_bottom_tab_myself);
        audioRecordContainer = rootView.findViewById(R.id.audio_record_container);
        msgTipsContainer = rootView.findViewById(R.id.four_feed_bottom_tab_msg_tips);
        // The add button is wired once here and does not depend on refresh; it opens the
        // /square/trend route through ARouter, with no login check and no change of tab.
        addTab.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/square/trend").navigation();
            }
        });
    }

    void refresh() {
        bindTabClicks();
    }

    /**
     * Linear search mapping a view id to its slot, e.g. the myself tab id gives 2; an id not in
     * tabIds falls back to 1.
     */
    private int indexOfTab(int tabId) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == tabId) {
                return i;
            }
        }
        return 1;
    }

    /**
     * Each call builds a fresh listener and sets it on all three tabs, replacing the previous one,
     * so calling refresh again does not stack handlers.
     */
    private void bindTabClicks() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Rapid clicks flagged by CommonHelper.isRapidClick are dropped before any state
                // is read.
                if (CommonHelper.isRapidClick()) {
                    return;
                }
                final int current = getCurrentTab();
                final int target = indexOfTab(v.getId());
                // 相同的就不选了
                if (target == current) {
                    return;
                }
                // Message and myself need a logged-in user; after a successful login the same two
                // presenter calls run with the indices captured at click time. The talk tab, and
                // every tab for a logged-in user, skips this step.
                if ((v.getId() == R.id.four_feed_bottom_tab_myself
                        || v.getId() == R.id.four_feed_bottom_tab_msg)
                        && !UserInfoManager.isLogin(MainApplication.getInstance())) {
                    // 需要登录的状态
                    LoginManager2.getInstance()
                            .setSource(EMConstant.LoginPageSource.mine.toString())
                            .login(new LoginKey() {
                                @Override
                                public void onLoginSuccess() {
                                    presenter.onTabClick(v.getId());
                                    presenter.switchTab(current, target);
                                }
                            });
                } else {
                    presenter.onTabClick(v.getId());
                    presenter.switchTab(current, target);
                }
            }
        };
        for (int id : tabIds) {
            rootView.findViewById(id).setOnClickListener(onClickListener);
        }
        // Hides the message red point each time the listeners are rebound.
        setRedPointVisible(-1, false);
        setRedPointVisible(-2, false);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Indices outside 0 to 2 and the index already current are ignored, so nothing is restyled for
     * them.
     */
    void selectTab(int position) {
        if (position < 0 || position > 2) {
            return;
        }
        if (currentTab == position) {
            return;
        }
        currentTab = position;
        // Restyles every tab: the selected one is bold in the theme colour, the others are regular
        // in grey.
        for (int i = 0; i < tabIds.length; i++) {
            TextView tab = rootView.findViewById(tabIds[i]);
            boolean isCurrent = (i == position);
            tab.setTypeface(isCurrent ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            tab.setTextColor(rootView.getResources().getColor(isCurrent ? R.color.jarvis_theme_color : R.color.color_FF8E8E8E));
        }
        // The talk slot swaps with the add button: while talk (index 1) is selected the add button
        // takes its place, and any other selection shows the talk tab again.
        if (position == 1) {
            //按钮切换
            talkTab.setVisibility(View.GONE);
            addTab.setVisibility(View.VISIBLE);

        } else {
            talkTab.setVisibility(View.VISIBLE);
            addTab.setVisibility(View.GONE);
        }
        // The mine Lottie animation plays only while myself (index 2) is selected and is cancelled
        // otherwise.
        setMineAnimating(position == 2);
    }

    /**
     * Only type -1, the message tab's red point, changes a view; any other type is ignored.
     */
    void setRedPointVisible(int type, boolean isVisible) {
        if (type == -1) {
            rootView.findViewById(R.id.four_feed_bottom_tab_msg_red_point)
                    .setVisibility(isVisible?View.VISIBLE:View.GONE);
        }
    }

    void setMineAnimating(boolean animating) {
        LottieAnimationView view = rootView.findViewById(R.id.lav_mine);
        if (animating) {
            view.playAnimation();
        } else {
            view.cancelAnimation();
        }
    }

    /**
     * With showButton, the message tab gets a right margin and the myself tab a left margin of
     * DensityUtil.dip2px(context, 50), leaving a gap between them; without it both margins return
     * to 0.
     */
    void setTabMargins(boolean showButton) {
        ViewGroup.MarginLayoutParams lpMsg= (ViewGroup.MarginLayoutParams) msgTab.getLayoutParams();

        lpMsg.rightMargin = showButton ?
                (DensityUtil.dip2px(rootView.getContext(), 50)) : 0;

        msgTab.setLayoutParams(lpMsg);

        ViewGroup.MarginLayoutParams lpMy = (ViewGroup.MarginLayoutParams) myselfTab.getLayoutParams();
        lpMy.leftMargin = showButton ?
                (DensityUtil.dip2px(rootView.getContext(), 50)) : 0;
        myselfTab.setLayoutParams(lpMy);
    }

    /**
     * Clears the container first so it never holds more than one tip view, then makes it visible.
     */
    void showTips(View view) {
        msgTipsContainer.removeAllViews();
        msgTipsContainer.addView(view);
        msgTipsContainer.setVisibility(View.VISIBLE);
    }

    void hideTips() {
        msgTipsContainer.setVisibility(View.GONE);
    }

}
