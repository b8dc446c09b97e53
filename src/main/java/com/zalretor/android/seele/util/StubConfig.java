/*
 * Static names shared by the stub layer: the stub activity class, how indexed stub names are
 * formed, and string keys used with bundles.
 */
package com.zalretor.android.seele.util;

import java.util.Locale;

public final class StubConfig {
    public static String stubActivityClass = "com.zalretor.android.seele.stub.SharkActivity";
    public static String stubNamePrefix = ".swimming_";
    /**
     * Upper bound that stubActivityName checks indices against.
     */
    public static int stubCount = 5;

    public static String bundleBinderKey = "bundle_binder";

    public static String bundleUidKey = "bundle_uid";

    public static String bundlePidKey = "bundle_pid";

    public static String bundleProcessNameKey = "bundle_process_name";

    public static String bundlePackageNameKey = "bundle_package_name";

    public static String bundleClientKey = "bundle_client";

    public static String bundleAppThreadKey = "bundle_app_thread";

    public static String stubCpMethodNameKey = "stub_cp_method_name";

    public static String stubCpMethodInitKey = "stub_cp_method_init";

    /**
     * An index above stubCount falls back to 0; e.g. 2 gives
     * "com.zalretor.android.seele.stub.SharkActivity$_2".
     */
    public static String stubActivityName(int index) {
        // An index equal to stubCount is kept, so with 5 the indices 0 to 5 are used and 6 becomes
        // 0; negative indices pass through unchanged.
        if (index > stubCount) index = 0;
        return String.format(Locale.ENGLISH, "%s$_%d", stubActivityClass, index);
    }

    /**
     * Appends the index to the prefix with no range check, e.g. 3 gives ".swimming_3".
     */
    public static String stubIndexName(int index) {
        return String.format(Locale.ENGLISH, "%s%d", stubNamePrefix, index);
    }
}
