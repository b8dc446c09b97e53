/*
 * Status bar style that on API levels 21 and 22 sets or clears bit 0x00000010 in the decor view's
 * system UI flags, leaving the other bits as they are. From Marshmallow it defers to
 * DefaultStatusBar, and below Lollipop setLightStatusBar does nothing.
 */
package com.lorvidor.lazymelon.uikit.statusbar;

import android.app.Activity;
import android.os.Build;

public class LightStatusBar extends DefaultStatusBar {


    @Override
    public void setLightStatusBar(Activity activity, boolean isLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            super.setLightStatusBar(activity, isLightStatusBar);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Read-modify-write keeps the flags set in setupStatusBar; for example flags 0x500
            // with light requested become 0x510, and back to 0x500 otherwise.
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            if(isLightStatusBar) {
                systemUiVisibility = systemUiVisibility | 0x00000010;
            } else {
                systemUiVisibility = systemUiVisibility & ~0x00000010;
            }
            activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        }
    }
}
