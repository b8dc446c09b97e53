/*
 * Status bar style that below Lollipop first tries a window flag found through reflection and
 * falls back to DefaultStatusBar's tint view when that fails; from Lollipop it uses the default
 * flag path.
 */
package com.lorvidor.lazymelon.uikit.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiStatusBar extends DefaultStatusBar{


    @Override
    public void setLightStatusBar(Activity activity, boolean isLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setLightStatusBar(activity, isLightStatusBar);
        } else if( !setMiuiStatusBarDarkMode(activity, isLightStatusBar ) ) {
            super.setLightStatusBar(activity, isLightStatusBar);
        }
    }


    /**
     * Returns true when the reflective call goes through, and false when the window is null or any
     * lookup or invocation throws. It reads the int constant EXTRA_FLAG_STATUS_BAR_DARK_MODE and
     * calls the window's setExtraFlags(value, mask): a light request sets the flag and any other
     * request clears it under the same mask.
     */
    private boolean setMiuiStatusBarDarkMode(Activity activity, boolean boolIconLight) {
        Window window = activity.getWindow();
        final boolean ret = true;

        if( window != null ) {

            Class<? extends Window> clazz = window.getClass();

            try {

                Field field;

                int darkModeFlag = 0;
                Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");

                field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");

                // For a static field getInt ignores its argument.
                darkModeFlag = field.getInt(layoutParamsClass);// get the constant value

                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);

                if( boolIconLight ) {
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }

                return ret;

            } catch(Exception e) {

            }
        }

        return !ret;
    }
}
