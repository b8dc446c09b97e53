/*
 * Hosts two swipeable tabs: the user's own videos and their liked videos, each a fragment built by
 * VideosPagerAdapter. setupWithViewPager takes the tab labels from getPageTitle. A "moment" click
 * is logged when the activity opens, and each tab selection logs "moment" or "favorite" depending
 * on the selected position. The back view closes the activity.
 */
package com.lorvidor.lazymelon.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.zalretor.android.jarvis.R;

@Route(path = "/act/videoTabActivity")
public class VideoTabActivity extends BaseActivity implements View.OnClickListener, TabLayout.OnTabSelectedListener {

  private TabLayout tabLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_tab);
    setStatusBarTransparent(true);
    setupViews();
    // This logs the first tab's event on entry, because selecting the initial tab is not relied on
    // to report it.
    LogReporter.getInstance().reportEvent("moment", "click");
  }

  private void setupViews() {
    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
    FragmentPagerAdapter adapter = new VideosPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(adapter);
    // Tabs and their titles come from the adapter, so the listener is added only after the tabs
    // exist.
    tabLayout.setupWithViewPager(viewPager);
    tabLayout.addOnTabSelectedListener(this);

    findViewById(R.id.back).setOnClickListener(this);
  }

  public static class VideosPagerAdapter extends FragmentPagerAdapter {

    public VideosPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * getCount limits positions to 0 and 1; any other position would return null.
     */
    @Override public Fragment getItem(int position) {
      switch (position) {
        case 0:
          return new UserVideosFragment();
        case 1:
          return new UserFavoriteVideosFragment();
      }
      return null;
    }

    @Override public int getCount() {
      return 2;
    }

    /**
     * The titles are the Chinese words for "works" and "likes", in the same order as getItem.
     */
    @Nullable @Override public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return "作品";
        case 1:
          return "喜欢";
      }
      return "";
    }
  }

  @Override public void onClick(View v) {
    if (v.getId() == R.id.back) {
      finish();
    }
  }

  @Override public void onTabSelected(TabLayout.Tab tab) {
    // This reads the layout's selected position instead of the tab argument; any position other
    // than 0 is logged as favorite.
    if (tabLayout.getSelectedTabPosition() == 0) {
      LogReporter.getInstance().reportEvent("moment", "click");
    } else {
      LogReporter.getInstance().reportEvent("favorite", "click");
    }
  }

  @Override public void onTabUnselected(TabLayout.Tab tab) {

  }

  @Override public void onTabReselected(TabLayout.Tab tab) {

  }
}
