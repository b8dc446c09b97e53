package com.lorvidor.lazymelon.util;

public final class PackageChecker {

    private static String packageName;

    public static void setPackageName(String pkgName) {
        packageName = pkgName;
    }

    /**
     * Both checks return false until setPackageName has been called.
     */
    public static boolean isLazyMelon() {
        return "com.lorvidor.lazymelon".equals(packageName);
    }

    public static boolean isJarvis() {
        return "com.zalretor.android.jarvis".equals(packageName);
    }
}
