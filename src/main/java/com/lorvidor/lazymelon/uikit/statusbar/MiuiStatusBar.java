package com.lorvidor.lazymelon.uikit.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiStatusBar extends DefaultStatusBar{


    /**
     * On 21+ the default path is used. Below that the MIUI extra flag is tried first, with the
     * default as the fallback.
     */
    @Override
    public void setLightStatusBar(Activity activity, boolean isLightStatusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            super.setLightStatusBar(activity, isLightStatusBar);
        } else if( !setMiuiStatusBarDarkMode(activity, isLightStatusBar ) ) {
            super.setLightStatusBar(activity, isLightStatusBar);
        }
    }


    /**
     * Returns true only when the reflective call succeeded. A null window or any exception gives
     * false.
     */
    private boolean setMiuiStatusBarDarkMode(Activity activity, boolean boolIconLight) {
        Window window = activity.getWindow();
        final boolean ret = true;

        if( window != null ) {

            Class<? extends Window> clazz = window.getClass();

            try {

                Field field;

                int FLAG_TRANSPARENT = 0;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");

                field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");

                FLAG_TRANSPARENT = field.getInt(layoutParams);// get the constant value

                // setExtraFlags takes a value and a mask. True sets the flag bits, and false
                // clears them under the same mask.
                Method m = clazz.getMethod("setExtraFlags", int.class, int.class);

                if( boolIconLight ) {
                    m.invoke(window, FLAG_TRANSPARENT, FLAG_TRANSPARENT);
                } else {
                    m.invoke(window, 0, FLAG_TRANSPARENT);
                }

                return ret;

            } catch(Exception e) {

            }
        }

        return !ret;
    }
}
