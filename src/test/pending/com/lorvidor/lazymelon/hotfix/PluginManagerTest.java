package com.lorvidor.lazymelon.hotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import backend.BackendRule;

import com.lorvidor.lazymelon.ForegroundTracker;
import com.lorvidor.lazymelon.hotfix.model.PluginInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Pending (needs the big loop in): the hot patch sync that ForegroundTracker starts asks the
 * backend for the components and keeps their records.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void anActivityStartSyncsTheComponentList() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        ForegroundTracker.getInstance(app).onActivityStarted(
                Robolectric.buildActivity(android.app.Activity.class).setup().get());
        for (int i = 0; i < 50 && backend.server.received("api/component/get_list/").isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, backend.server.received("api/component/get_list/").size());
        PluginInfo saved = PluginStore.getInstance().getPluginInfo("jsbundle");
        assertTrue(saved != null && saved.getVersion() == 3);
    }
}
