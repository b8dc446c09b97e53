/*
 * Turns a raw binder into the hidden drop-box manager service interface by calling the static
 * asInterface of its Stub class through ReflectionHelper.
 */
package app.reflect.os;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class DropBoxServiceBridge {

    public static class DropBoxStubAccessor {

        public static IInterface asDropBoxService(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("com.android.internal.os.IDropBoxManagerService$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
