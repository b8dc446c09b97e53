package com.lorvidor.lazymelon.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.teenage.AntiAddictionListener;
import com.lorvidor.lazymelon.teenage.AntiAddictionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Teen mode on the main screen: offered once a day while the config switch is on, and a mode change reaches the host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class AntiAddictionTest {

    @Test
    public void offeredOnceADayAndChangesReachTheHost() {
        RuntimeEnvironment.getApplication().getSharedPreferences("CLIENT_CONFIG_SP", 0).edit()
                .putInt("anti_addiction_switch", 1).commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> heard = new ArrayList<>();
        AntiAddictionManager manager = new AntiAddictionManager(activity);
        manager.init();
        manager.setListener(new AntiAddictionListener() {
            @Override public void onModeChanged() { heard.add("changed"); }
            @Override public void onModeUnchanged() { heard.add("unchanged"); }
        });

        assertTrue(manager.showIfNeeded());
        assertFalse(manager.showIfNeeded());

        PrefsStore.setTeenagerStatus(1);
        manager.checkState();
        manager.checkState();
        assertEquals("[changed]", heard.toString());
    }
}
