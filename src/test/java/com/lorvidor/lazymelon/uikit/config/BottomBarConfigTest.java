package com.lorvidor.lazymelon.uikit.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resource step and Robolectric: a first-commit class reads its dimension through R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the resource step alone, without the app's start
public class BottomBarConfigTest {
    @Test
    public void bottomBarHeightComesFromTheCompiledResources() {
        Context context = RuntimeEnvironment.getApplication();
        int expected = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        assertEquals(expected, BottomBarConfig.getInstance().getBottomBarHeight(context));
    }
}
