/*
 * Strategy that sets up an activity's status bar and switches its light mode, picked per device by
 * StatusBarFactory.
 */
package com.lorvidor.lazymelon.uikit.statusbar;

import android.app.Activity;

public interface StatusBarStyle {

    void setupStatusBar(Activity activity, boolean isLightStatusBar);

    void setLightStatusBar(Activity activity, boolean isLightStatusBar);
}
