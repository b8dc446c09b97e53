/*
 * Draws the activity content under the status bar and picks the status bar appearance per platform
 * level. setupStatusBar sets resize soft-input mode, makes the bar transparent with layout flags
 * from Lollipop or translucent on KitKat, then calls setLightStatusBar. From Lollipop the light
 * choice goes through system UI flags; below that a view with id status_bar_tint is shown or
 * hidden instead. Subclasses override setLightStatusBar to use other means.
 */
package com.lorvidor.lazymelon.uikit.statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalretor.android.jarvis.R;

/**
 * Lays the content out behind a transparent status bar and switches the status bar icon color.
 */
public class DefaultStatusBar implements StatusBarStyle {

    @Override
    public void setupStatusBar(Activity activity, boolean isLightStatusBar) {

        Window window = activity.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // LAYOUT_FULLSCREEN lets the content start under the bar, and LAYOUT_STABLE keeps the
            // reported insets constant.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // set the status bar color to transparent
            window.setStatusBarColor(Color.TRANSPARENT);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setLightStatusBar(activity, isLightStatusBar);
    }

    @Override
    public void setLightStatusBar(Activity activity, boolean isLightStatusBar) {
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            setLightIconsByFlag(activity, isLightStatusBar);
        } else {
            setTintViewVisible(activity, isLightStatusBar);
        }
    }


    /**
     * Replaces the system UI flags with LAYOUT_FULLSCREEN plus, from Marshmallow when light is
     * requested, LIGHT_STATUS_BAR, which draws dark icons; on Lollipop a light request adds
     * nothing here.
     */
    private void setLightIconsByFlag(Activity activity, boolean boolIconLight) {
        Window window = activity.getWindow();

        int flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        if (boolIconLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag = flag | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }

        window.getDecorView().setSystemUiVisibility(flag);
    }

    /**
     * A light request shows the tint view and any other request hides it; activities without that
     * view are left unchanged.
     */
    private void setTintViewVisible(Activity activity, boolean boolIconLight) {
        View view = activity.findViewById(R.id.status_bar_tint);
        if (null != view) {
            view.setVisibility(boolIconLight ? View.VISIBLE : View.GONE);
        }
    }
}
