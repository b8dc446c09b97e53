/*
 * Provides three ranking pages (day, week and month) to a ViewPager. The number of pages and their
 * titles come from the titles list. getItem turns a position into a period string and builds a
 * ContributeFragment for this anchor and room, passing on the shared callback.
 */
package com.zalretor.live.adapter.contribute;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.zalretor.live.business.contribute.fragment.ContributeFragment;
import com.zalretor.live.widget.user.contribute.ContributeCallback;

import java.util.ArrayList;
import java.util.List;

public class ContributePagerAdapter extends FragmentStatePagerAdapter {

    private ContributeCallback contributeCallback;
    private long roomId;
    private long anchorId;

    /**
     * The order must match getItem: index 0 "日榜" goes with "day", 1 with "week" and 2 with
     * "month".
     */
    private List<String> titles = new ArrayList<String>() {
        {
            add("日榜");
            add("周榜");
            add("月榜");
        }
    };

    /**
     * The ids arrive here as anchorId then roomId and are passed to newInstance in that same
     * order, after the type.
     */
    public ContributePagerAdapter(FragmentManager fm, ContributeCallback rankListener, long anchorId, long roomId) {
        super(fm);
        this.contributeCallback = rankListener;
        this.anchorId = anchorId;
        this.roomId = roomId;
    }

    @Override
    public Fragment getItem(int position) {
        String type;
        // Any position other than 0 or 1 falls through to "month".
        if (position == 0) {
            type = "day";
        } else if (position == 1) {
            type = "week";
        } else {
            type = "month";
        }
        ContributeFragment fragment = ContributeFragment.newInstance(type, anchorId, roomId);
        // Every page gets the same callback instance from the constructor.
        fragment.setRankListener(contributeCallback);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
