/*
 * Holds the plaza pages. setPageItems stores the page descriptions and eagerly builds one fragment
 * per item by reflection. getItem, getCount and getFragments read from that fragment list, and
 * titles come from the item at the same index.
 */
package com.lorvidor.lazymelon.plaza;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorvidor.lazymelon.uikit.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlazaPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = "PlazaPagerAdapter";

    private final List<PageItem> pageItems = new ArrayList<>();
    private List<Fragment> pageFragments = new ArrayList<>();

    public PlazaPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public List<PageItem> getPageItems() {
        return pageItems;
    }

    /**
     * Copying before clearing lets this method also accept this adapter's own getPageItems() list.
     * Every call discards the old fragments and creates new instances.
     */
    public PlazaPagerAdapter setPageItems(List<PageItem> items) {
        List<PageItem> copy = new ArrayList<>(items);
        pageItems.clear();
        pageItems.addAll(copy);
        pageFragments.clear();
        for (int i = 0; i < items.size(); i++) {
            pageFragments.add(createFragment(i));
        }
        notifyDataSetChanged();
        return this;
    }

    private Fragment createFragment(int position) {
        Bundle bundle = pageItems.get(position).arguments;
        Class clazz = pageItems.get(position).fragmentClass;

        try {
            // Needs a public no-argument constructor. Any failure becomes an IllegalStateException
            // naming the class, so one bad item aborts the whole setPageItems.
            Fragment fragment = (Fragment) clazz.newInstance();
            fragment.setArguments(bundle);
            return fragment;
        } catch (Exception e) {
            throw new IllegalStateException("can not create fragment " + clazz.getSimpleName());
        }
    }

    @Override
    public List<Fragment> getFragments() {
        return pageFragments;
    }

    @Override
    public Fragment getItem(int position) {
        return pageFragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return pageItems.get(position).title;
    }

    @Override
    public int getCount() {
        // Counts built fragments, not items; setPageItems keeps both lists the same length.
        return pageFragments == null ? 0 : pageFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes the ViewPager treat all current pages as
        // gone after notifyDataSetChanged and instantiate them again, which picks up the new
        // fragment instances.
        return POSITION_NONE;
    }

    public static class PageItem {
        public String className;
        public String title;
        public Class<? extends Fragment> fragmentClass;
        public Bundle arguments;

        public PageItem(String title, Class<? extends Fragment> fragmentClass, Bundle arguments) {
            // getCanonicalName returns null for anonymous or local classes, so className can be
            // null while fragmentClass is set.
            this.className = fragmentClass.getCanonicalName();
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }
}
