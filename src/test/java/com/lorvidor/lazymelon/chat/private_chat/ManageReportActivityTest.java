package com.lorvidor.lazymelon.chat.private_chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;

import backend.BackendRule;

import com.zalretor.android.jarvis.StartMain;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.zalretor.android.jarvis.R;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Banning a private-chat peer from the chat's manage screen: the switch follows the server, and a
 * second touch lifts the ban.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(application = MainApplication.class)
public class ManageReportActivityTest {
    @Rule public BackendRule backend = new BackendRule();

    /** The app's API client (Pip) takes its host from ClientConfig when the Application starts. */
    @Before
    public void pointAtBackend() throws Exception {
        StartMain.pointAt(backend.server);
    }


    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void touch(SwitchCompat view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void banThenLiftTheBanOfAPeer() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ManageReportActivity.class).putExtra("t_uid", "42");
        ManageReportActivity activity = Robolectric.buildActivity(ManageReportActivity.class, intent).setup().get();
        SwitchCompat ban = activity.findViewById(R.id.switch_ban);
        await(() -> !backend.server.received("api/private_chat/banned/").isEmpty());
        assertFalse(ban.isChecked());

        touch(ban);
        await(ban::isChecked);
        assertTrue(ban.isChecked());
        assertEquals("[42]", backend.server.store.get("private_bans").toString());

        touch(ban);
        await(() -> !ban.isChecked());
        assertEquals("[]", backend.server.store.get("private_bans").toString());
    }
}
