/*
 * Looks up a system service binder by name through the hidden ServiceManager.getService, and
 * returns ServiceManager's static sCache map.
 */
package app.reflect.system;

import android.os.IBinder;

import java.util.Map;

import reflect.ReflectionHelper;

public final class ServiceManagerProxy {

    public static IBinder getService(String name) {
        Class clazz = ReflectionHelper.classForName("android.os.ServiceManager");
        return (IBinder) ReflectionHelper.invokeStaticMethod(clazz, "getService",
                new Class[] {String.class}, new Object[] {name});
    }

    @SuppressWarnings("unchecked")
    public static Map<String, IBinder> getServiceCache() {
        Class clazz = ReflectionHelper.classForName("android.os.ServiceManager");
        // The unchecked cast is not checked at runtime. Entries of another type fail only when a
        // value is read as an IBinder.
        return (Map<String, IBinder>) ReflectionHelper.getStaticFieldValue(clazz, "sCache");
    }
}
