/*
 * Records how the user reached each feed tab (a tap on the tab strip, a swipe left or right, or a
 * selection passed in from outside) and hands that source to the selected page's fragment.
 * bindPager attaches a tab click listener and a page change listener: clicks set fromTabTop,
 * scrolling updates scrollRight, and onPageSelected turns these flags plus the tab title into a
 * "source" Bundle for dispatchSource. dispatchSource delivers the Bundle only when the app flavour
 * matches the adapter and the current fragment's class fits the title. All state lives in one
 * process-wide instance, so every bound pager shares these flags.
 */
package com.lorvidor.lazymelon.log;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.fragment.roomlist_b.RoomListBFragment;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.plaza.PlazaPagerAdapter;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.main.SectionsPagerAdapter;
import com.lorvidor.lazymelon.uikit.app.FragmentPagerAdapter;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import android.support.design.widget.TabLayout.Tab;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.zalretor.android.jarvis.R;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.square.ui.SquareFragment;

import java.util.List;

public class FeedTabTracker {

  /**
   * Holds the offsetPixels value from the previous onPageScrolled call; it is -1 before the first
   * call.
   */
  private int lastPosition = -1;
  /**
   * 滑动是向左滑还是向右滑动
   */
  private boolean scrollRight = true;
  /**
   * Set by onTabClick and cleared after each onPageSelected that finds a tab, so only the
   * selection that follows a click is tagged tab_top. This requires the click callback to run
   * before onPageSelected.
   */
  private boolean fromTabTop;
  /**
   * Title of the most recently selected tab, written by both onPageSelected and onTabSelected.
   */
  private String currentTitle = "";
  /**
   * The tab titles are read once, when the single instance is created. Tabs are matched by exact
   * text equality against these values.
   */
  private String groupChatTitle = ClientConfig.getTabGroupName();
  private String liveTitle = MainApplication.getInstance().getString(R.string.four_feed_title_live);
  private String squareTitle = ClientConfig.getTabSquareName();
  private String nearbyTitle = ClientConfig.getTabNearbyName();

  private FeedTabTracker() {

  }

  public static FeedTabTracker getInstance() {
    return SingletonHolder.instance;
  }

  public void bindPager(ViewPager pager, TabLayout tabLayout) {
    tabLayout.addOnTabClickListener(v -> onTabClick(v));
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (offset != 0) {
          // Rising pixel offsets count as a rightward scroll. For example, lastPosition 120 and
          // offsetPixels 300 give true, and 300 then 120 give false.
          scrollRight = lastPosition < offsetPixels;
          V8Log.logInfo("feedScroll", scrollRight);
        }
        // This is updated even when the offset is zero, so the next comparison starts from the
        // settled value.
        lastPosition = offsetPixels;
      }

      @Override
      public void onPageSelected(int position) {
        // A null tab returns before fromTabTop is cleared, so a pending tab click still applies to
        // the next selection.
        Tab tab = tabLayout.getTabAt(position);
        if (tab == null) {
          return;
        }
        if(tab.getText() != null) {
          Bundle bundle = new Bundle();
          currentTitle = tab.getText().toString();
          // The live tab maps to tab_top, then left when the scroll was not rightward, otherwise
          // right. The group chat branch below gives the same mapping with its tests in the
          // opposite order.
          if(TextUtils.equals(currentTitle, liveTitle)){
            if (fromTabTop) {
              bundle.putSerializable("source", EMConstant.VideoLiveSource.tab_top);
            } else if(!scrollRight){
              bundle.putSerializable("source",EMConstant.VideoLiveSource.left);
            } else{
              bundle.putSerializable("source",EMConstant.VideoLiveSource.right);
            }
          } else if (TextUtils.equals(currentTitle, groupChatTitle)) {
            if (fromTabTop) {
              bundle.putSerializable("source", EMConstant.GroupChatSource.tab_top);
            } else if(scrollRight) {
              bundle.putSerializable("source", EMConstant.GroupChatSource.right);
            } else {
              bundle.putSerializable("source", EMConstant.GroupChatSource.left);
            }
          } else if(TextUtils.equals(currentTitle, squareTitle)){
            if (fromTabTop) {
              bundle.putSerializable("source", EMConstant.SquareSource.tab_top);
            } else if(!scrollRight){
              bundle.putSerializable("source",EMConstant.SquareSource.left);
            }
          }

          // Titles that match none of the branches send an empty Bundle, which dispatchSource then
          // drops because no fragment class check passes.
          dispatchSource(pager, bundle, currentTitle);
        }
        fromTabTop = false;
        // Only in the Jarvis flavour, 48 ms after the selection, every page fragment is told
        // whether it is now resumed or stopped. The position is captured from this callback.
        if (PackageChecker.isJarvis()) {
          pager.postDelayed(new Runnable() {
            @Override
            public void run() {
              notifyFragmentLifecycle(pager, position);
            }
          }, 48);

        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  /**
   * Tabs with null or empty text are ignored and leave fromTabTop unchanged.
   */
  private void onTabClick(Tab tab) {
    if(tab != null) {
      String title = (String) tab.getText();
      if(TextUtils.isEmpty(title)) {
        return;
      }

      fromTabTop = true;
    }
  }

  private void dispatchSource(ViewPager pager, Bundle bundle, String currentTitle) {
    // The cast on the next line relies on each supported adapter being a FragmentPagerAdapter.
    if(!isSupportedPager(pager)) {
      return;
    }

    FragmentPagerAdapter pagerAdapter = ((FragmentPagerAdapter) pager.getAdapter());
    Fragment target = null;

    List<Fragment> fragments = pagerAdapter.getFragments();

    if (fragments != null && !fragments.isEmpty()) {
      // The loop picks the fragment at the pager's current item, not at the callback position. For
      // example, current item 2 with three fragments yields fragments.get(2); an index outside the
      // list leaves target null.
      for (int i = 0; i < fragments.size(); i++) {
        if (i == pager.getCurrentItem()) {
          target = fragments.get(i);
        }
      }
    }

    if(target == null) {
      return;
    }

    // The Bundle is delivered only when the fragment's class matches the title: LiveHallFragment
    // for live, RoomListBFragment for group chat, SquareFragment for square.
    boolean validFragment = false;
    if(TextUtils.equals(currentTitle, liveTitle)){
      validFragment = target instanceof LiveHallFragment;
    } else if (TextUtils.equals(currentTitle, groupChatTitle)) {
      validFragment = target instanceof RoomListBFragment;
    } else if(TextUtils.equals(currentTitle, squareTitle)){
      validFragment = target instanceof SquareFragment;
    }
    if(validFragment) {
      LifecycleHelper.dispatchData(target, bundle);
    }
  }

  /**
   * The LazyMelon flavour requires a PlazaPagerAdapter and Jarvis requires a SectionsPagerAdapter;
   * any other combination suppresses dispatch.
   */
  private boolean isSupportedPager(ViewPager pager) {
    return (PackageChecker.isLazyMelon() && pager.getAdapter() instanceof PlazaPagerAdapter)
        || (PackageChecker.isJarvis() && pager.getAdapter() instanceof SectionsPagerAdapter);
  }

  /**
   * Every fragment receives exactly one event tagged up_tab_change. With four fragments and
   * position 1, index 1 gets ON_RESUME and indices 0, 2 and 3 get ON_STOP. An empty or null list
   * only logs an error.
   */
  private void notifyFragmentLifecycle(ViewPager pager, int position){
    if (pager.getAdapter() instanceof FragmentPagerAdapter) {
      FragmentPagerAdapter pagerAdapter = ((FragmentPagerAdapter) pager.getAdapter());

      List<Fragment> fragments = pagerAdapter.getFragments();
      if (fragments != null && !fragments.isEmpty()) {
        for (int i = 0; i < fragments.size(); i++) {
          if (i == position) {
            LifecycleHelper.notifyLifeState(fragments.get(i), Lifecycle.Event.ON_RESUME,
                "up_tab_change");
          } else {
            LifecycleHelper.notifyLifeState(fragments.get(i), Lifecycle.Event.ON_STOP,
                "up_tab_change");
          }
        }
      } else {
        V8Log.logError("Alex", "fragments为空");
      }
    }
  }

  /**
   * The JVM creates the instance once, when this holder class is first loaded, which happens on
   * the first getInstance call.
   */
  private static class SingletonHolder {
    private static final FeedTabTracker instance = new FeedTabTracker();
  }


  /**
   * Only source value 1 is handled; any other value does nothing. The tab at the pager's current
   * item is tagged with the matching main source. If no title matches, the Bundle stays empty and
   * currentTitle keeps its previous value for the dispatch.
   */
  public void onTabSelected(TabLayout tabLayout,ViewPager pager,int source){
    Tab tab = tabLayout.getTabAt(pager.getCurrentItem());
    if(1 == source && tab != null){
      Bundle bundle = new Bundle();
      if(TextUtils.equals(tab.getText(),liveTitle)){
        bundle.putSerializable("source",EMConstant.VideoLiveSource.main);
        currentTitle = liveTitle;
      }else if(TextUtils.equals(tab.getText(),groupChatTitle)){
        bundle.putSerializable("source",EMConstant.GroupChatSource.main);
        currentTitle = groupChatTitle;
      }else if(TextUtils.equals(tab.getText(),squareTitle)){
        bundle.putSerializable("source",EMConstant.SquareSource.main);
        currentTitle = squareTitle;
      }else if(TextUtils.equals(tab.getText(),nearbyTitle)){
        bundle.putSerializable("source",EMConstant.NearBySource.main);
        currentTitle = nearbyTitle;
      }
      dispatchSource(pager,bundle,currentTitle);
    }
  }
}
