/*
 * Holds process-wide bottom bar flags in one eagerly created singleton. Bar heights are read on
 * demand from resources or StatusBarUtils, so the heights follow the Context passed in while the
 * two flags are shared by all callers.
 */
package com.lorvidor.lazymelon.uikit.config;

import android.content.Context;

import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.zalretor.android.jarvis.R;

public class BottomBarConfig {
  /**
   * Created at class load; both flags start false until a setter runs.
   */
  private static final BottomBarConfig instance = new BottomBarConfig();

  public static BottomBarConfig getInstance() {
    return instance;
  }

  private boolean bottomBarSticky;
  private boolean bottomBarShown;

  public void setBottomBarShown(boolean shown) {
    this.bottomBarShown = shown;
  }

  public void setBottomBarSticky(boolean sticky) {
    this.bottomBarSticky = sticky;
  }

  public boolean isBottomBarShown() {
    return bottomBarShown;
  }

  public boolean isBottomBarSticky() {
    return bottomBarSticky;
  }

  public int getBottomBarHeight(Context context) {
    return context.getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
  }

  public int getNavigationBarHeight(Context context) {
    return StatusBarUtils.getStatusBarHeight(context);
  }
}
