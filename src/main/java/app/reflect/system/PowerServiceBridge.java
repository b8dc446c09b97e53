/*
 * Turns a raw binder into the hidden power manager interface by calling the static asInterface of
 * its Stub class through ReflectionHelper.
 */
package app.reflect.system;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class PowerServiceBridge {

    public static class PowerStubAccessor {

        public static IInterface asPowerInterface(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("android.os.IPowerManager$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
