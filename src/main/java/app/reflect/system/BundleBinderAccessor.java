package app.reflect.system;

import android.os.Bundle;
import android.os.IBinder;

import reflect.ReflectionHelper;

public class BundleBinderAccessor {

    /**
     * Stores the binder through the hidden putIBinder. A reflection failure is only printed, so
     * the put can silently not happen.
     */
    public static void putBinder(Bundle bundle, String key, IBinder data) {
        try {
            ReflectionHelper.invokeObjectMethod(bundle, "putIBinder",
                    new Class[] {String.class, IBinder.class}, new Object[] {key, data});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null means either no entry under the key or a failed reflective call.
     */
    public static IBinder getBinder(Bundle bundle, String key) {
        try {
            return (IBinder) ReflectionHelper.invokeObjectMethod(bundle, "getIBinder",
                    new Class[] {String.class}, new Object[] {key});
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
