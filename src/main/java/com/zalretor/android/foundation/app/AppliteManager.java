package com.zalretor.android.foundation.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zalretor.android.foundation.Foundation;

/**
 * Facts about the running app (the "applite"): its version.
 */
public final class AppliteManager {
    private static final AppliteManager INSTANCE = new AppliteManager();

    public static AppliteManager get() {
        return INSTANCE;
    }

    public Applite fetchApplite() {
        Context context = Foundation.get().getContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return new Applite(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return new Applite(0);
        }
    }

    public static final class Applite {
        private final int version_code;

        Applite(int versionCode) {
            this.version_code = versionCode;
        }

        public int getVersion_code() {
            return version_code;
        }
    }
}
