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

    /** The mine page's web card is offered by the app's own packages. */
    public static boolean supportsMineWeb() {
        return isLazyMelon() || isJarvis();
    }

    /** The mine page's search button is offered by the app's own packages. */
    public static boolean supportsSearch() {
        return isLazyMelon() || isJarvis();
    }
}
