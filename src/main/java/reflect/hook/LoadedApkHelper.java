/*
 * Works on a LoadedApk object passed as Object: makeApplication calls its makeApplication method
 * with the given flag and Instrumentation, and the other two methods read or replace its
 * mClassLoader field.
 */
package reflect.hook;

import android.app.Application;

import reflect.ReflectionHelper;

public final class LoadedApkHelper {

    public static Application makeApplication(Object loadedApk, boolean forceDefaultAppClass, android.app.Instrumentation instrumentation) {
        // The boolean is boxed into the argument array and unboxed again by Method.invoke to match
        // boolean.class.
        return (Application) ReflectionHelper.invokeMethod(ReflectionHelper.classForName("android.app.LoadedApk"), loadedApk, "makeApplication", new Class[]{boolean.class, android.app.Instrumentation.class}, new Object[]{forceDefaultAppClass, instrumentation});
    }

    /**
     * 获取域
     */
    public static ClassLoader getClassLoader(Object loadedApk) {
        return (ClassLoader) ReflectionHelper.getFieldValue(ReflectionHelper.classForName("android.app.LoadedApk"), loadedApk, "mClassLoader");
    }

    /**
     * 设置 mClassLoader
     */
    public static void setClassLoader(Object loadedApk, ClassLoader classLoader) {
        ReflectionHelper.setFieldValue(ReflectionHelper.classForName("android.app.LoadedApk"), loadedApk, "mClassLoader", classLoader);
    }

}
