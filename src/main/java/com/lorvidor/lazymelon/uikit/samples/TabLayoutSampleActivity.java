/*
 * Demo screen that fills four TabLayout widgets from the activity layout with three text tabs
 * each. createTab only creates and labels a tab, so each call is followed by addTab on the same
 * layout. The tab variables are reused for every layout.
 */
package com.lorvidor.lazymelon.uikit.samples;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.TabLayout;
import com.zalretor.android.jarvis.R;

public class TabLayoutSampleActivity extends BaseActivity {

  public static void start(Context context) {
    context.startActivity(new Intent(context, TabLayoutSampleActivity.class));
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_tab_layout_sample);

    TabLayout tabLayout = findViewById(R.id.tab_layout1);
    TabLayout.Tab tab1 = createTab(tabLayout, "tab1");
    tabLayout.addTab(tab1);
    TabLayout.Tab tab2 = createTab(tabLayout, "tab2");
    tabLayout.addTab(tab2);
    TabLayout.Tab tab3 = createTab(tabLayout, "tab3");
    tabLayout.addTab(tab3);

    TabLayout tabLayout2 = findViewById(R.id.tab_layout2);
    tab1 = createTab(tabLayout2, "tab1");
    tabLayout2.addTab(tab1);
    tab2 = createTab(tabLayout2, "tab2");
    tabLayout2.addTab(tab2);
    tab3 = createTab(tabLayout2, "tab3");
    tabLayout2.addTab(tab3);

    TabLayout tabLayout3 = findViewById(R.id.tab_layout3);
    tab1 = createTab(tabLayout3,"tab1");
    tabLayout3.addTab(tab1);
    tab2 = createTab(tabLayout3,"tab2");
    tabLayout3.addTab(tab2);
    tab3 = createTab(tabLayout3,"tab3");
    tabLayout3.addTab(tab3);
    // Only the third and fourth layouts select their first tab explicitly, after all three tabs
    // are added.
    tab1.select();


    TabLayout tabLayout4 = findViewById(R.id.tab_layout4);
    tab1 = createTab(tabLayout4,"tab1");
    tabLayout4.addTab(tab1);
    tab2 = createTab(tabLayout4,"tab2");
    tabLayout4.addTab(tab2);
    tab3 = createTab(tabLayout4,"tab3");
    tabLayout4.addTab(tab3);
    tab1.select();
  }


  /**
   * newTab() builds a tab bound to this layout but does not add it; callers must pass the result
   * to addTab on the same layout.
   */
  private TabLayout.Tab createTab(TabLayout tabLayout, String tabName) {
    TabLayout.Tab tab = tabLayout.newTab();
    tab.setText(tabName);
    return tab;
  }
}
