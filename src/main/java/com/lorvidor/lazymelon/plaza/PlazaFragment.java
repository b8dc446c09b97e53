/*
 * Hosts the plaza screen, a ViewPager with a tab strip. It always shows a square feed page and
 * adds a group chat list and a live hall when remote config allows; the live hall also depends on
 * the teenager flag. initViews builds the page list through PlazaPagerAdapter and wires the tabs,
 * and routeToPage then selects the page named by the hosting FourFeedActivity's moduleName and
 * passes that page arguments. Visibility is forwarded: when this fragment is shown or hidden, or a
 * page is selected, the affected child fragments receive lifecycleShow or lifecycleHide. A
 * ToggleEvent from EventBus rebuilds the pages, and the showCount and tabClicked fields decide
 * whether a page entry is logged as a swipe or a click.
 */
package com.lorvidor.lazymelon.plaza;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b.RoomListBFragment;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.eventbus.ToggleEvent;
import com.lorvidor.lazymelon.log.FeedTabTracker;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.square.ui.SquareFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 广场Fragment
 */

public class PlazaFragment extends BaseFragment implements ViewPager.OnPageChangeListener, FeedLoadListener,
        LifecycleVisibility {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private PlazaPagerAdapter pagerAdapter;
    /**
     * True until the first showTab; only then does showTab post a deferred showPage, so the
     * initial page gets its show notification. teenagerChanged sets it back to true before
     * rebuilding.
     */
    private boolean firstLoad = true;
    /**
     * Set by a tab click and cleared at the end of onPageSelected. A selection caused by a click
     * is therefore logged as "clk" by the click listener and not also as "swipe" in
     * notifyPageShown.
     */
    private boolean tabClicked = false;

    private final HashMap<Class, Integer> fragmentPositions = new HashMap<>();
    /**
     * Main-thread handler for the deferred showPage in showTab. Its callbacks are cleared before
     * each showTab and in onDestroyView, so a pending show never runs after the view is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts shows since this fragment was last hidden; lifecycleHide resets it to 0.
     * notifyPageShown logs a "swipe" entry only when it equals 1. For example, lifecycleShow makes
     * it 1 and logs, while a later swipe makes it 2 and logs nothing.
     */
    private int showCount = 0;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_plaza;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guards against registering twice, which EventBus rejects with an exception, when the
        // view is recreated while this instance is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        // Routing runs after initViews because it looks up pages in the adapter that initViews has
        // just filled.
        routeToPage(getArguments());
    }

    @Override
    public void lifecycleShow(String from) {
        // Before onViewCreated the pager is null, so visibility changes that arrive earlier are
        // ignored and showCount is left unchanged.
        if (this.viewPager != null) {
            showCount++;
            notifyPageShown(viewPager.getCurrentItem(), from);
        }
    }

    @Override
    public void lifecycleHide(String from) {
        if (this.viewPager != null) {
            showCount = 0;
            notifyPageHidden(viewPager.getCurrentItem(), from);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
    }

    private void showTab(final int position) {
        // Cancels any earlier pending showPage, so repeated calls leave at most one queued.
        handler.removeCallbacksAndMessages(null);
        TabLayout.Tab tabView = tabLayout.getTabAt(position);
        if (tabView != null) {
            tabView.select();
        }
        // Only the first call after a (re)build posts showPage; later selections get their show
        // notification from onPageSelected. Posting defers the show until the current message
        // finishes, after the tab selection above.
        if (firstLoad) {
            firstLoad = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Counts as a show, so if this is the first show since the fragment was
                    // hidden, it is logged as a swipe unless a tab click is pending.
                    showCount++;
                    showPage(position);
                }
            });
        }
    }

    private void initViews(View view) {
        // 页面
        viewPager = view.findViewById(R.id.view_pager);
        // The adapter outlives the view. A ViewPager from a recreated view gets the existing
        // adapter reattached instead of a new one.
        if (pagerAdapter == null) {
            pagerAdapter = new PlazaPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        } else if (viewPager.getAdapter() != pagerAdapter) {
            viewPager.setAdapter(pagerAdapter);
        }
        pagerAdapter.setPageItems(createPageItems());
        // An offscreen limit equal to the page count makes the pager retain every page, so no page
        // is torn down while it is off screen.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        // Removing first keeps this listener registered only once when initViews runs again from
        // teenagerChanged.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        // tab
        TabLayout previousTabLayout = tabLayout;
        tabLayout = view.findViewById(R.id.tab_layout);
        // The click listener and the FeedTabTracker binding are added only when the TabLayout
        // instance changed, so a rebuild on the same view does not stack duplicate listeners.
        if (tabLayout != previousTabLayout) tabLayout.addOnTabClickListener(new TabLayout.OnTabClickListener() {
            @Override
            public void onTabClick(TabLayout.Tab tab) {

                try {
                    int position = tab.getPosition();

                    // Rejects positions outside the current page list, whose size can change after
                    // a rebuild.
                    if (position < 0 || position >= pagerAdapter.getCount()) {
                        return;
                    }
                    if (pagerAdapter.getPageItems() == null || pagerAdapter.getPageItems().get(position) == null) {
                        return;
                    }
                    tabClicked = true;

                    // Click entries use the same event names that notifyPageShown uses for
                    // "swipe", with "clk" as the second value.
                    if (pagerAdapter.getPageItems().get(position).fragmentClass == LiveHallFragment.class) {
                        LogReporter.getInstance().reportEvent("square_livestream_page_enter", "clk");
                    } else if (pagerAdapter.getPageItems().get(position).fragmentClass == RoomListBFragment.class) {
                        LogReporter.getInstance().reportEvent("square_group_chat_page_enter", "clk");
                    } else if (pagerAdapter.getPageItems().get(position).fragmentClass == SquareFragment.class) {
                        LogReporter.getInstance().reportEvent("square_feed_page_enter", "clk");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tabLayout.setupWithViewPager(viewPager);

        // 设置 margin
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
        // Pushes the tabs below the status bar by editing the existing layout params in place.
        layoutParams.topMargin = StatusBarUtils.getStatusBarHeight(getActivity());


        if (tabLayout != previousTabLayout) FeedTabTracker.getInstance().bindPager(viewPager, tabLayout);
    }

    private List<PlazaPagerAdapter.PageItem> createPageItems() {
        fragmentPositions.clear();

        List<PlazaPagerAdapter.PageItem> pageItems = new ArrayList<>();

        // 广场
        pageItems.add(createPageItem(ClientConfig.getTabSquareName(), SquareFragment.class, getArguments()));
        fragmentPositions.put(SquareFragment.class, pageItems.size());

        // 聊天
        if (isChatTabEnabled()) {
            // The chat page comes second when enabled. Like every page, it receives this
            // fragment's own arguments bundle.
            pageItems.add(createPageItem(ClientConfig.getTabGroupName(), RoomListBFragment.class, getArguments()));
            fragmentPositions.put(RoomListBFragment.class, pageItems.size());
        }

        // 直播
        if (isLiveTabEnabled()) {
            pageItems.add(
                    createPageItem(MainApplication.getInstance().getString(R.string.four_feed_title_live), LiveHallFragment.class, getArguments()));
            fragmentPositions.put(LiveHallFragment.class, pageItems.size());
        }
        return pageItems;
    }

    private boolean isChatTabEnabled() {
        return ClientConfig.getSquareChatTabEnable() == 1;
    }

    private boolean isLiveTabEnabled() {
        // The live page is left out whenever the teenager status is 1, regardless of the live
        // config flag.
        return PrefsStore.getTeenagerStatus() != 1 && ClientConfig.getSquareLiveTabEnable() == 1;
    }

    private PlazaPagerAdapter.PageItem createPageItem(String title, Class fragmentClass, @Nullable Bundle arguments) {
        return new PlazaPagerAdapter.PageItem(title, fragmentClass, arguments);
    }

    @Override
    public void onPageSelected(int position) {
        // Every page other than the selected one is told it is hidden, not just the previous page,
        // so only the selected page is left shown.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            if (i == position) {
                showCount++;
                showPage(i);
            } else {
                hidePage(i);
            }
        }
        // Cleared only after all show and hide calls, so notifyPageShown still sees the click flag
        // for this selection.
        tabClicked = false;
    }

    private void showPage(int position) {
        notifyPageShown(position, "");
    }

    private void notifyPageShown(int position, String from) {
        // getItem returns the adapter's prebuilt fragment, so this reaches the same instance the
        // pager displays.
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof LifecycleVisibility) {
            ((LifecycleVisibility) fragment).lifecycleShow(from);
        }
        if (!tabClicked && showCount == 1) {
            if (pagerAdapter.getPageItems().get(position).fragmentClass == LiveHallFragment.class) {
                LogReporter.getInstance().reportEvent("square_livestream_page_enter", "swipe");
            } else if (pagerAdapter.getPageItems().get(position).fragmentClass == RoomListBFragment.class) {
                LogReporter.getInstance().reportEvent("square_group_chat_page_enter", "swipe");
            } else if (pagerAdapter.getPageItems().get(position).fragmentClass == SquareFragment.class) {
                LogReporter.getInstance().reportEvent("square_feed_page_enter", "swipe");
            }
        }
    }

    private void hidePage(int position) {
        notifyPageHidden(position, "");
    }

    private void notifyPageHidden(int position, String from) {
        Fragment fragment = pagerAdapter.getItem(position);
        if (fragment instanceof LifecycleVisibility) {
            ((LifecycleVisibility) fragment).lifecycleHide(from);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void teenagerChanged(ToggleEvent event) {
        // Old tabs are removed before initViews rebuilds the pages and rebinds the tab layout.
        // firstLoad is reset so that showTab again posts the initial show.
        tabLayout.removeAllTabs();
        firstLoad = true;
        // Captured before the rebuild so the same index can be restored. For example, on index 2
        // of three pages, turning the live page off leaves two pages, so 2 >= 2 resets the index
        // to 0.
        int currentPosition = viewPager.getCurrentItem();
        initViews(rootView);
        // 越界
        if (pagerAdapter.getCount() <= 0) {
            return;
        }
        if (currentPosition >= pagerAdapter.getCount()) {
            currentPosition = 0;
        }
        viewPager.setCurrentItem(currentPosition);
        showTab(currentPosition);
    }

    @Override
    public void refreshData(Bundle args) {
        // A null bundle leaves the current page and its data unchanged.
        if (args == null) {
            return;
        }
        routeToPage(args);
    }

    /**
     * 路由到对应页面
     */
    private void routeToPage(Bundle args) {
        Activity activity = getActivity();
        // Routing needs the hosting FourFeedActivity's moduleName. Any other host, or one that is
        // finishing, leaves the pager untouched.
        if (activity == null || activity.isFinishing() || !(activity instanceof FourFeedActivity)) {
            return;
        }

        Class clazz = null;
        String moduleName = ((FourFeedActivity) activity).moduleName;
        if (!TextUtils.isEmpty(moduleName)) {
            switch (moduleName) {
                case "square":
                    clazz = SquareFragment.class;
                    break;
                case "chat":
                    clazz = RoomListBFragment.class;
                    break;
                case "live":
                    clazz = LiveHallFragment.class;
                    break;
                default:
                    break;
            }

            if (clazz != null) {
                // Picks the first page whose fragment class matches exactly. If config has
                // disabled that page, nothing matches and control falls through to page 0.
                for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
                    if (pagerAdapter != null && pagerAdapter.getFragments() != null
                            && pagerAdapter.getFragments().get(i) != null && pagerAdapter.getFragments()
                            .get(i).getClass().equals(clazz)) {
                        showTab(i);
                        ((FeedLoadListener) pagerAdapter.getItem(i)).refreshData(args);
                        return;
                    }
                }
            }
        }

        // Fallback for an empty or unknown moduleName or a missing page. It selects page 0, always
        // the square feed, and refreshes it with this fragment's own arguments rather than args.
        if (pagerAdapter.getCount() > 0) {
            showTab(0);
            ((FeedLoadListener) pagerAdapter.getItem(0)).refreshData(getArguments());
        }
    }

    @Override
    protected boolean close() {
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
