package com.zalretor.android.seele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;

import org.robolectric.RuntimeEnvironment;

import app.reflect.system.PowerServiceBridge;
import app.reflect.system.ServiceManagerProxy;

import com.zalretor.android.seele.hook.binder.ProxyBinder;
import com.zalretor.android.seele.inject.SeeleInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import reflect.hook.ActivityManagerHelper;
import reflect.hook.ActivityThreadHelper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeeleHookTest {

    @Test
    public void initPutsProxiesWhereTheFrameworkLooksServicesUp() {
        Application app = RuntimeEnvironment.getApplication();
        SeeleInjector.getInstance().init(app);

        IBinder power = ServiceManagerProxy.getServiceCache().get("power");
        assertTrue(power instanceof ProxyBinder);
        IInterface proxy = ((ProxyBinder) power).getProxy();
        // Stub.asInterface on the cached binder gives the proxy, whose calls reach the real service
        assertSame(proxy, PowerServiceBridge.PowerStubAccessor.asPowerInterface(power));
        assertTrue(ServiceManagerProxy.getServiceCache().get("mount") instanceof ProxyBinder);
    }

    @Test
    public void aServiceWithNoRemoteIsSkippedAndTheOthersStillInstalled() {
        // Robolectric's ActivityThread has no sPackageManager yet: the package hook has nothing to wrap
        SeeleInjector.getInstance().init(RuntimeEnvironment.getApplication());

        assertNull(ActivityThreadHelper.getPackageManager());
        assertFalse(ServiceManagerProxy.getServiceCache().get("package") instanceof ProxyBinder);
        assertTrue(ServiceManagerProxy.getServiceCache().get(Context.MEDIA_ROUTER_SERVICE) instanceof ProxyBinder);
    }

    @Test
    public void startActivityReachesTheActivityManager() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(1, ActivityManagerHelper.startActivity(null, intent, null, 0, null));
    }
}
