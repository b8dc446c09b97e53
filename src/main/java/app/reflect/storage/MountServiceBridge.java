/*
 * Turns a raw binder into the hidden mount service interface by calling the static asInterface of
 * its Stub class through ReflectionHelper.
 */
package app.reflect.storage;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class MountServiceBridge {

    public static class MountServiceStubAccessor {

        public static IInterface asMountService(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("android.os.storage.IMountService$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
