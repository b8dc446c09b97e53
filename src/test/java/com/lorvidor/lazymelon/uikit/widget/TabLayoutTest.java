package com.lorvidor.lazymelon.uikit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A click on a tab reaches the click listeners, also on the tab already selected, and selects it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabLayoutTest {
    @Test
    public void clickOnAnyTabIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.design.R.style.Theme_AppCompat);
        TabLayout tabs = new TabLayout(activity);
        tabs.addTab(tabs.newTab().setText("a"));
        tabs.addTab(tabs.newTab().setText("b"));
        List<TabLayout.Tab> clicked = new ArrayList<>();
        tabs.addOnTabClickListener(clicked::add);

        View first = tabs.getTabAt(0).view;
        first.performClick();
        View second = tabs.getTabAt(1).view;
        second.performClick();

        assertEquals(2, clicked.size());
        assertSame(tabs.getTabAt(1), clicked.get(1));
        assertEquals(1, tabs.getSelectedTabPosition());
    }
}
