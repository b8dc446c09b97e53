/*
 * Calls static methods of the hidden NativeLibraryHelper by name to pick an ABI and copy an APK's
 * native libraries. The handle-based calls take a handle from
 * NativeLibraryHandleAccessor.createHandle, passed as a plain Object and matched against the
 * Handle class in the parameter types. copyNativeBinariesIfNeeded instead calls a two-file variant
 * that needs no handle.
 */
package app.reflect.content;

import java.io.File;

import reflect.ReflectionHelper;

public final class NativeLibraryHelperAccessor {

    /**
     * The reflective result is unboxed by the int cast, so a null result throws
     * NullPointerException here.
     */
    public static int copyNativeBinaries(Object handle, File sharedLibraryDir, String cpuAbi) {
        Class clazz = ReflectionHelper.classForName("com.android.internal.content.NativeLibraryHelper");
        return (int) ReflectionHelper.invokeStaticMethod(clazz, "copyNativeBinaries",
                new Class[] {ReflectionHelper.classForName("com.android.internal.content.NativeLibraryHelper$Handle"),
                        File.class, String.class}, new Object[] {
                handle, sharedLibraryDir, cpuAbi
        });
    }

    /**
     * The handle must be the object returned by createHandle, because the Handle class is named in
     * the parameter types used to find the method.
     */
    public static int findSupportedAbi(Object handle, String[] supportedAbis) {
        Class clazz = ReflectionHelper.classForName("com.android.internal.content.NativeLibraryHelper");
        return (int) ReflectionHelper.invokeStaticMethod(clazz, "findSupportedAbi",
                new Class[] {ReflectionHelper.classForName("com.android.internal.content.NativeLibraryHelper$Handle"),
                        String[].class}, new Object[] {
                handle, supportedAbis
        });
    }

    /**
     * Targets the method named copyNativeBinariesIfNeededLI, which takes the APK file and the
     * target directory rather than a handle.
     */
    public static int copyNativeBinariesIfNeeded(File apkFile, File sharedLibraryDir) {
        Class clazz = ReflectionHelper.classForName("com.android.internal.content.NativeLibraryHelper");
        return (int) ReflectionHelper.invokeStaticMethod(clazz, "copyNativeBinariesIfNeededLI",
                new Class[] {File.class, File.class}, new Object[] {apkFile, sharedLibraryDir});
    }

    public static final class NativeLibraryHandleAccessor {

        /**
         * Builds a Handle for one APK through the static create(File) method; the caller passes it
         * back unchanged to the handle-based methods above.
         */
        public static Object createHandle(File apkFile) {
            Class clazz = ReflectionHelper.classForName("com.android.internal.content.NativeLibraryHelper$Handle");
            return ReflectionHelper.invokeStaticMethod(clazz, "create", new Class[] {File.class},
                    new Object[] {apkFile});
        }
    }

}
