package com.lorvidor.lazymelon.adapter.guide;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lorvidor.lazymelon.fragment.guide.ScreenGuidePageFragment;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenGuideSnapAdapter extends FragmentStatePagerAdapter {

    private static List<Integer> imageIds = new ArrayList<Integer>(){{
        add(R.drawable.screen_guide_first);
        add(R.drawable.screen_guide_second);
        add(R.drawable.screen_guide_third);
    }};

    public ScreenGuideSnapAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return ScreenGuidePageFragment.newInstance(imageIds.get(position), position == imageIds.size() - 1);
    }

    @Override
    public int getCount() {
        return imageIds == null ? 0 :imageIds.size();
    }

}
