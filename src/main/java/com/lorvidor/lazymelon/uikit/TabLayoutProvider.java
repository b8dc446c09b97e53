package com.lorvidor.lazymelon.uikit;

import com.lorvidor.lazymelon.uikit.widget.TabLayout;

/**
 * provide ui kit tab layout
 */
public interface TabLayoutProvider {

  TabLayout getTabLayout();

}
