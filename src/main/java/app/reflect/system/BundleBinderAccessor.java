package app.reflect.system;

import android.os.Bundle;
import android.os.IBinder;

import reflect.ReflectionHelper;

public class BundleBinderAccessor {

    /**
     * Stores the binder through the hidden putIBinder. If that call fails (ReflectionHelper only
     * prints the failure), the public putBinder is used instead.
     */
    public static void putBinder(Bundle bundle, String key, IBinder data) {
        try {
            ReflectionHelper.invokeObjectMethod(bundle, "putIBinder",
                    new Class[] {String.class, IBinder.class}, new Object[] {key, data});
            if (bundle.get(key) != data) {
                bundle.putBinder(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the binder through the hidden getIBinder, or the bundle's public get if that call
     * fails. Null means no binder under the key, or no bundle.
     */
    public static IBinder getBinder(Bundle bundle, String key) {
        try {
            IBinder binder = (IBinder) ReflectionHelper.invokeObjectMethod(bundle, "getIBinder",
                    new Class[] {String.class}, new Object[] {key});
            return binder != null ? binder : (IBinder) bundle.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
