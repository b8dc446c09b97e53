package com.zalretor.android.seele.install;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageParser;

import hook.framework.pm.PackageParserHelper;

/**
 * Turns parsed components into the infos the package manager hands out.
 */
public final class ComponentInfoResolver {

    private ComponentInfoResolver() {
    }

    public static ActivityInfo resolveActivity(PackageParser.Activity activity, int flags) {
        return PackageParserHelper.generateActivityInfo(activity, flags);
    }
}
