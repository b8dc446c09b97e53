/*
 * One-method interface through which BaseFragment passes its computed visibility to a child.
 */
package com.lorvidor.lazymelon.uikit.app;

/**
 * 可见性变化监听器
 */
public interface VisibilityListener {

  void onFragmentVisibilityChanged(boolean isVisibleToUser);

}
