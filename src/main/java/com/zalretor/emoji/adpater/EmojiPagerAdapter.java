/*
 * Pages a ViewPager through emoji tabs, with one EmojiPagerLayout per tab. setTabs resets a
 * parallel list of layouts to one null slot per tab. instantiateItem builds each layout lazily the
 * first time its page is shown and reattaches it afterwards, so a layout survives being scrolled
 * off screen. The input callback and GIF animation state are pushed to every layout already built.
 * A layout built later receives the current callback when it is instantiated.
 */
package com.zalretor.emoji.adpater;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalretor.emoji.ChatInputCallback;
import com.zalretor.emoji.data.EmojiTab;
import com.zalretor.emoji.widget.EmojiPagerLayout;

import java.util.ArrayList;
import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter {

    private final List<EmojiTab> tabs = new ArrayList<>();
    /**
     * Indexes match tabs. A null slot means that page's layout has not been built yet.
     */
    private final List<EmojiPagerLayout> layouts = new ArrayList<>();
    private ChatInputCallback inputListener;

    @Override
    public int getCount() {
        return tabs.size();
    }

    public void setTabs(List<EmojiTab> tabs) {
        if (tabs == null) {
            return;
        }
        this.tabs.clear();
        this.tabs.addAll(tabs);
        // The old layouts are dropped here, so getItemPosition reports POSITION_NONE for them
        // after notifyDataSetChanged, and the pager rebuilds those pages.
        layouts.clear();
        for (int i = 0; i < this.tabs.size(); i++) {
            layouts.add(null);
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        EmojiPagerLayout layout = layouts.get(position);
        if (layout == null) {
            layout = new EmojiPagerLayout(container.getContext());
            container.addView(layout);
            layouts.set(position, layout);
            // Only the first page starts with animation on and loads its tab at once. Other new
            // layouts stay empty until refreshPage or a later reattach loads them.
            if (position == 0) {
                layout.setGifAnim(true);
                layout.selectTab(tabs.get(position));
            }
        } else {
            container.addView(layout);
            // A reattached layout loads its tab only if it still has no content, which keeps
            // content that was already loaded.
            if (layout.isEmpty()) {
                layout.selectTab(tabs.get(position));
            }
        }

        // Setting the callback on every instantiation covers layouts built before setInputListener
        // was called.
        layout.setInputImp(inputListener);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        EmojiPagerLayout layout = (EmojiPagerLayout) obj;
        container.removeView(layout);
        // A detached current page stays in its slot, so the next instantiateItem reattaches it instead
        // of rebuilding.
        if (layouts.contains(layout)) {
            layouts.set(position, layout);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return layouts.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    /**
     * The selected page gets enable and every other built page gets its opposite. For example,
     * (true, 2) starts animation on page 2 and stops it on all others, while (false, 2) does the
     * reverse.
     */
    public void setPageGifAnim(boolean enable, int selectPosition) {
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i) == null) {
                continue;
            }
            if (i == selectPosition) {
                layouts.get(i).setGifAnim(enable);
            } else {
                layouts.get(i).setGifAnim(!enable);
            }
        }
    }

    public void setInputListener(ChatInputCallback callback) {
        inputListener = callback;

        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i) == null) {
                continue;
            }

            layouts.get(i).setInputImp(callback);
        }
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTab_name();
    }

    public void refreshPage(EmojiTab name, int position) {
        // Out-of-range positions are ignored. An unbuilt slot is skipped, and its tab loads only
        // when that page is first reattached while empty.
        if (position < 0 || position >= layouts.size()) {
            return;
        }

        if (layouts.get(position) != null) {
            layouts.get(position).selectTab(name);
        }
    }

    /**
     * Calls cancelLoading on every built layout and does not reload anything.
     */
    public void refreshAll() {
        for (int i = 0; i < layouts.size(); i++) {
            if (layouts.get(i) != null) {
                layouts.get(i).cancelLoading();
            }
        }
    }
}
