package com.zalretor.android.jarvis;

import com.zalretor.android.jarvis.base.BaseFragment;

/**
 * Subclasses supply only the layout id; LazyLoad does nothing here.
 */
public abstract class GameResultFragment extends BaseFragment {

  @Override protected int provideContentViewId() {
    return layoutId();
  }

  @Override protected void LazyLoad() {

  }

  public abstract int layoutId();

}
