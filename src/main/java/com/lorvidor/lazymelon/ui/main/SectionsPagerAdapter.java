/*
 * Supplies pager pages from a list of PageItem entries, each with a fragment class, a title and
 * optional arguments. The class serves as the page's key, as its fragment tag name and as its
 * identity in getItemPosition. getItem creates fragments through each supported class's
 * newInstance, and instantiateItem records in fragments what the pager ends up holding. setItems
 * rebuilds that record so that fragments whose class is still listed are kept at their new
 * positions.
 */
package com.lorvidor.lazymelon.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.fragment.NearByFragment;
import com.lorvidor.lazymelon.ui.feed.FeedFragment;
import com.lorvidor.lazymelon.uikit.app.FragmentPagerAdapter;
import com.zalretor.city.ui.CityFragment;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.square.ui.SquareFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private static final String logTag = "SectionsPagerAdapter";

    public static class PageItem {
        public String title;
        public Class<? extends Fragment> fragmentClass;
        public String className;
        public Bundle arguments;

        public PageItem(String title, Class<? extends Fragment> fragmentClass) {
            // The canonical name becomes the fragment's tag through makeFragmentName, so two items
            // with the same class share one tag.
            this.className = fragmentClass.getCanonicalName();
            this.title = title;
            this.fragmentClass = fragmentClass;
        }

        /**
         * Returns this for chaining. Without this call, arguments stay null and newInstance
         * receives null.
         */
        public PageItem withArguments(Bundle arguments) {
            this.arguments = arguments;
            return this;
        }
    }

    /**
     * Runs parallel to fragments: index i of both lists describes the same page.
     */
    private List<SectionsPagerAdapter.PageItem> items;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public List<PageItem> getItems() {
        return items;
    }

    /**
     * Must be called before the adapter is used, since getCount and the other lookups read items
     * directly. fragments is pre-filled with the already created fragment of each class, or null,
     * so instantiateItem can set() any position.
     */
    public SectionsPagerAdapter setItems(List<PageItem> items) {
        List<Fragment> previous = this.fragments;
        this.items = items;
        this.fragments = new ArrayList<>(items.size());
        for (int i = 0; i < items.size(); i++) {
            Fragment kept = null;
            if (previous != null) {
                for (Fragment fragment : previous) {
                    // If several fragments in previous match the class exactly, the last one wins.
                    // For example, previous [Feed, Square] with new items [Square, Feed, City]
                    // gives [Square fragment, Feed fragment, null].
                    if (fragment != null && fragment.getClass() == items.get(i).fragmentClass) {
                        kept = fragment;
                    }
                }
            }
            this.fragments.add(kept);
        }
        // Makes the pager ask getItemPosition again for the fragments it currently holds.
        notifyDataSetChanged();
        return this;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class either finds an existing fragment or calls getItem; recording the result
        // keeps getFragment in step.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Queues the removal on the base class's pending transaction, opening one if none is
        // pending, so the fragment is removed from the manager rather than kept in it.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        curTransaction.remove((Fragment) object);
    }

    @Override
    public Fragment getItem(int i) {
        Class<? extends Fragment> clazz = items.get(i).fragmentClass;
        Bundle arguments = items.get(i).arguments;
        if (clazz == SquareFragment.class) {
            return SquareFragment.newInstance(arguments);
        }
        if (clazz == CityFragment.class) {
            return CityFragment.newInstance(arguments);
        }
        if (clazz == LiveHallFragment.class) {
            return LiveHallFragment.newInstance(arguments);
        }
        if (clazz == RoomListFragment.class) {
            return RoomListFragment.newInstance(arguments);
        }
        if (clazz == FeedFragment.class) {
            return FeedFragment.newInstance(arguments);
        }
        if (clazz == NearByFragment.class) {
            return NearByFragment.newInstance(arguments);
        }

        // Reached for any class not listed above, including subclasses of those classes, because
        // the checks compare classes exactly.
        throw new IllegalArgumentException("unknown position " + i);
    }

    @Override
    public int getItemPosition(Object object) {
        if (object == null || items == null || items.isEmpty()) {
            return POSITION_NONE;
        }

        for (int i = 0; i < items.size(); i++) {
            // Returns the page's current index. A fragment whose class moved in setItems therefore
            // reports its new place, and one whose class is gone gets POSITION_NONE.
            if (items.get(i).fragmentClass == object.getClass()) {
                return i;
            }
        }

        return POSITION_NONE;
    }

    @Override
    protected String makeFragmentName(int viewId, long id) {
        // Treats id as an index into items and ignores viewId, so the tag is just the class's
        // canonical name.
        return items.get((int) id).className;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).title;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItemKey(int position) {
        // This key becomes each tab's tag in TabLayoutContainer.refresh.
        return items.get(position).fragmentClass;
    }

    /** The page's fragment once the pager has created it, else null. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }
}
