/*
 * Holds the app's tab strip inside a ConstraintLayout and binds it to a ViewPager.
 * setupWithViewPager must run before updateIndicatorHeight or refresh, since both read the stored
 * pager and its adapter.
 */
package com.lorvidor.lazymelon.ui.main;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.uikit.app.FragmentPagerAdapter;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.zalretor.android.jarvis.R;

public class TabLayoutContainer extends ConstraintLayout {

    public TabLayoutContainer(Context context) {
        super(context);
    }

    public TabLayoutContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Found in onFinishInflate and null until then.
     */
    private TabLayout tabLayout;
    private ViewPager viewPager;

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public TabLayout.Tab getTabAt(int index) {
        return tabLayout.getTabAt(index);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tabLayout = findViewById(R.id.four_feed_tabs);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        tabLayout.setupWithViewPager(viewPager);
    }

    public void updateIndicatorHeight() {
        // With a single page the indicator is hidden by giving it zero height; otherwise it is 4
        // dp converted to pixels for the screen density.
        if (viewPager.getAdapter().getCount() == 1) {
            tabLayout.setSelectedTabIndicatorHeight(0);
        } else {
            tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dip2px(getContext(), 4.0F));
        }
    }

    /**
     * After the pager's pages are (re)built: each tab is tagged with its page's key (the page's
     * fragment class), and the indicator height follows the page count.
     */
    public void refresh() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Only this adapter type provides getItemKey. With any other adapter the tags are left as
        // they were and only the indicator height is updated.
        if (adapter instanceof FragmentPagerAdapter) {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Assumes the tab count matches the adapter's page count, since every tab index is
                // looked up in the adapter.
                tabLayout.getTabAt(i).setTag(((FragmentPagerAdapter) adapter).getItemKey(i));
            }
        }
        updateIndicatorHeight();
    }
}
