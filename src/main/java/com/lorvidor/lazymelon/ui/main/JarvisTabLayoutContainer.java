/*
 * Adds an action button beside the inherited tab strip, and the selected tab decides the button's
 * label, its visibility and what a click does. Tabs are told apart by their tag, which
 * TabLayoutContainer.refresh sets to the page's fragment class. The choice is kept in currentTab
 * for onClick to read. The button fades in and out over 200 ms through two alpha animators built
 * on first use, and each fade cancels the other one before it starts, so the two never run
 * together.
 */
package com.lorvidor.lazymelon.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.chatgroup.TopicCreateActivity;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.square.ui.SquareFragment;

public class JarvisTabLayoutContainer extends TabLayoutContainer implements View.OnClickListener, TabLayout.OnTabSelectedListener {


    public JarvisTabLayoutContainer(Context context) {
        super(context);
    }

    public JarvisTabLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JarvisTabLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private TextView moreButton;
    /**
     * 0 when the room list tab is selected, 1 for the square tab, and -1 for any other tab. It
     * starts at 0, so a click that comes before any selection acts as the room list case.
     */
    private int currentTab;
    private ObjectAnimator moreShowAnimator;
    private ObjectAnimator moreHideAnimator;

    @Override
    protected void onFinishInflate() {
        // super must run first, since it looks up the tab layout that getTabLayout returns below.
        super.onFinishInflate();
        moreButton = findViewById(R.id.feed_menu_more);
        moreButton.setOnClickListener(this);

        getTabLayout().addOnTabSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feed_menu_more) {
            // With currentTab at -1 a click falls through every branch and does nothing.
            if (currentTab == 0) {
                if (UserInfoManager.isLogin(getContext())) {
                    TopicCreateActivity.start(getContext());
                } else {
                    // When the user is not logged in, the login flow is tagged with the group chat
                    // source, and topic creation opens only from the success callback.
                    LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.group_chat.toString())
                        .login((LoginListener) new LoginKey() {
                            @Override
                            public void onLoginSuccess() {
                                TopicCreateActivity.start(JarvisTabLayoutContainer.this.getContext());
                            }
                        });
                }
            } else if (currentTab == 1) {
                // When the square post feature is off, the toast goes through the host activity,
                // so this branch needs the context to be a FourFeedActivity.
                if (ClientConfig.isSquareTrendEnable()) {
                    LogReporter.getInstance().reportEvent(getContext(), "square_post_add_click", "");
                    ARouter.getInstance().build("/square/trend").navigation();
                } else {
                    ((FourFeedActivity) getContext()).showToast("此功能暂不开放");
                }
            }
        }
    }


    // tablayout

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // An identity comparison works here because the tag is the Class object itself, not a
        // name.
        if (tab.getTag() == RoomListFragment.class) {
            currentTab = 0;
            moreButton.setText("建群聊");
            // Cancelling a running hide fade also runs its end listener, which sets the button
            // INVISIBLE. Because this happens before the visibility check, a half-faded button is
            // made visible again and fades in from alpha 0.
            getMoreHideAnim().cancel();
            if (moreButton.getVisibility() != View.VISIBLE) {
                moreButton.setVisibility(View.VISIBLE);
                showMoreButton();
            }
        } else if (tab.getTag() == SquareFragment.class) {
            // When the previous tab was the room list, only the label changes: the button is
            // already VISIBLE, so no fade runs.
            currentTab = 1;
            moreButton.setText("发动态");
            getMoreHideAnim().cancel();
            if (moreButton.getVisibility() != View.VISIBLE) {
                moreButton.setVisibility(View.VISIBLE);
                showMoreButton();
            }
        } else {
            currentTab = -1;
            // Cancelling the show fade first keeps the two animations from running at once. The
            // button stays VISIBLE while it fades out and becomes INVISIBLE only when the hide
            // animation ends.
            getMoreShowAnim().cancel();
            if (moreButton.getVisibility() == View.VISIBLE) {
                hideMoreButton();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void showMoreButton() {
        getMoreHideAnim().cancel();
        getMoreShowAnim().start();
    }

    private void hideMoreButton() {
        getMoreShowAnim().cancel();
        getMoreHideAnim().start();
    }

    private ObjectAnimator getMoreShowAnim() {
        if (moreShowAnimator == null) {
            // Built on first use, after onFinishInflate has found moreButton, and it keeps
            // targeting that same view from then on.
            moreShowAnimator = ObjectAnimator.ofFloat(moreButton, "alpha", 0f, 1f);
            moreShowAnimator.setDuration(200);
        }
        return moreShowAnimator;
    }

    private ObjectAnimator getMoreHideAnim() {
        if (moreHideAnimator == null) {
            moreHideAnimator = ObjectAnimator.ofFloat(moreButton, "alpha", 1f, 0f);
            moreHideAnimator.setDuration(200);
            moreHideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // INVISIBLE keeps the button's space in the layout, and the visibility checks
                    // in onTabSelected then treat the button as hidden.
                    moreButton.setVisibility(View.INVISIBLE);
                }
            });
        }
        return moreHideAnimator;
    }
}
