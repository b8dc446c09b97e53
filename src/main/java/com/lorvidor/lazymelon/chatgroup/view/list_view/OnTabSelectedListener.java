/*
 * The callback that CoordinatorTabLayout forwards TabLayout events to, passing each tab's position
 * as a second argument.
 */
package com.lorvidor.lazymelon.chatgroup.view.list_view;

import android.support.design.widget.TabLayout;

public interface OnTabSelectedListener {
  void onTabSelected(TabLayout.Tab tab, int position);

  void onTabUnselected(TabLayout.Tab tab, int position);

  void onTabReselected(TabLayout.Tab tab, int position);
}
