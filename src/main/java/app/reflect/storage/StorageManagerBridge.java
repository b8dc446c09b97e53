/*
 * Turns a raw binder into the hidden storage manager interface by calling the static asInterface
 * of its Stub class through ReflectionHelper.
 */
package app.reflect.storage;

import android.os.IBinder;
import android.os.IInterface;

import reflect.ReflectionHelper;

public final class StorageManagerBridge {

    public static class StorageManagerStubAccessor {

        public static IInterface asStorageManager(IBinder binder) {
            Class clazz = ReflectionHelper.classForName("android.os.storage.IStorageManager$Stub");
            return (IInterface) ReflectionHelper.invokeStaticMethod(clazz, "asInterface",
                    new Class[] {IBinder.class}, new Object[] {binder});
        }
    }

}
