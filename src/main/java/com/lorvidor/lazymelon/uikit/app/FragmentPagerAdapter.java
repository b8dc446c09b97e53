package com.lorvidor.lazymelon.uikit.app;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * PagerAdapter that represents each page as a {@link Fragment} that is persistently kept in the
 * fragment manager as long as the user can return to the page.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

  /**
   * Pages are replaced, not reattached. instantiateItem removes any fragment already under the
   * page's tag and adds a fresh one from getItem, while destroyItem only detaches. One transaction
   * collects all changes and is committed in finishUpdate.
   */
  protected final FragmentManager fragmentManager;

  protected FragmentTransaction curTransaction = null;
  private Fragment curFragment = null;

  protected List<Fragment> fragments;

  public FragmentPagerAdapter(FragmentManager fm) {
    fragmentManager = fm;
  }

  /**
   * Return the Fragment associated with a specified position.
   */
  public abstract Fragment getItem(int position);

  @Override
  public void startUpdate(ViewGroup container) {
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    if (curTransaction == null) {
      curTransaction = fragmentManager.beginTransaction();
    }

    final long itemId = getItemId(position);

    // Do we already have this fragment?
    String name = makeFragmentName(container.getId(), itemId);
    Fragment fragment = fragmentManager.findFragmentByTag(name);
    if (fragment != null) {
      curTransaction.remove(fragment);
    }
    fragment = getItem(position);
    curTransaction.add(container.getId(), fragment, name);
    // Non-primary pages start with menu and hint off, so BaseFragment lazy loading waits for
    // setPrimaryItem.
    if (fragment != curFragment) {
      fragment.setMenuVisibility(false);
      fragment.setUserVisibleHint(false);
    }

    return fragment;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    if (curTransaction == null) {
      curTransaction = fragmentManager.beginTransaction();
    }
    curTransaction.detach((Fragment) object);
  }

  @Override
  public void setPrimaryItem(ViewGroup container, int position, Object object) {
    Fragment fragment = (Fragment) object;
    // Moves menu visibility and the user-visible hint from the old primary page to the new one,
    // and does nothing if the page is unchanged.
    if (fragment != curFragment) {
      if (curFragment != null) {
        curFragment.setMenuVisibility(false);
        curFragment.setUserVisibleHint(false);
      }
      if (fragment != null) {
        fragment.setMenuVisibility(true);
        fragment.setUserVisibleHint(true);
      }
      curFragment = fragment;
    }
  }

  @Override
  public void finishUpdate(ViewGroup container) {
    if (curTransaction != null) {
      // Committed and then executed at once, so the added fragments' views exist before the pager
      // calls isViewFromObject.
      curTransaction.commitAllowingStateLoss();
      curTransaction = null;
      fragmentManager.executePendingTransactions();
    }
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return ((Fragment) object).getView() == view;
  }

  /**
   * No state is saved or restored, and pages are rebuilt through getItem.
   */
  @Override
  public void restoreState(Parcelable state, ClassLoader loader) {
  }

  @Override
  public Parcelable saveState() {
    return null;
  }


  protected String makeFragmentName(int viewId, long id) {
    return "android:switcher:" + viewId + ":" + id;
  }

  /**
   * Return a unique identifier for the item at the given position. The default implementation
   * returns the given position. Subclasses should override this method if the positions of items
   * can change.
   *
   * @param position Position within this adapter
   * @return Unique identifier for the item at position
   */
  public long getItemId(int position) {
    return position;
  }

  /**
   * 默认返回null，可由子类覆盖
   */
  public Object getItemKey(int position) {
    return null;
  }

  public List<Fragment> getFragments() {
    return fragments;
  }

}
