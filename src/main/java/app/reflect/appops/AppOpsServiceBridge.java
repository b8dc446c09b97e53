/*
 * Turns a raw binder into the hidden app-ops service interface by calling the static asInterface
 * of its Stub class through ReflectionHelper.
 */
package app.reflect.appops;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class AppOpsServiceBridge {

    public static class AppOpsStubAccessor {

        public static IInterface asAppOpsService(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("com.android.internal.app.IAppOpsService$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
