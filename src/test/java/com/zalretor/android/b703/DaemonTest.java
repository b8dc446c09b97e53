package com.zalretor.android.b703;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zalretor.android.b703.deamon.Deamon1Service;
import com.zalretor.android.b703.deamon.Deamon2Service;

import com.zalretor.android.b703.deamon.DeamonService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaemonTest {

    @Test
    public void theDaemonGoesForegroundAndBindsTheTrio() {
        Application context = RuntimeEnvironment.getApplication();
        ShadowApplication app = shadowOf(context);
        // Robolectric connects a bound service only when told which component and binder answer
        for (Class<? extends Service> c : Arrays.asList(DeamonService.class, Deamon1Service.class, Deamon2Service.class)) {
            Intent intent = new Intent(context, c);
            app.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(context, c),
                    Robolectric.buildService(c).get().onBind(intent));
        }

        DeamonService service = Robolectric.buildService(DeamonService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();


        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(3, app.getBoundServiceConnections().size());
    }
}
