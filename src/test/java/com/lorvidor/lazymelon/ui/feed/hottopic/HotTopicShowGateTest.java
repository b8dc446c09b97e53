package com.lorvidor.lazymelon.ui.feed.hottopic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.SettingStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Launches are counted per calendar day (lib.util.DateUtil's day strings and day differences). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HotTopicShowGateTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.setAppContext(context);
        SettingStore.initPrefs();
    }

    @Test
    public void secondLaunchTodayOpensTheGateAndAnotherDayStartsOver() {
        assertFalse(new HotTopicShowGate(context, 0, 2).shouldShow());
        assertTrue(new HotTopicShowGate(context, 0, 2).shouldShow());

        context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit()
                .putLong("video_hot_topic_last_launch_time", System.currentTimeMillis() - 24L * 60 * 60 * 1000)
                .commit();
        assertFalse(new HotTopicShowGate(context, 0, 2).shouldShow());
    }
}
