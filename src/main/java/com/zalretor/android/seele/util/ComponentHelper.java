/*
 * Static helpers over component metadata: resolving an activity's task affinity, comparing two
 * intents field by field, and building a ComponentName from a ComponentInfo.
 */
package com.zalretor.android.seele.util;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;

public class ComponentHelper {

    /**
     * The activity's own affinity wins, then the application's, then the package name; e.g.
     * activity null and application "a.b" gives "a.b".
     */
    public static String getTaskAffinity(ActivityInfo activityInfo) {
        if (activityInfo.taskAffinity == null && activityInfo.applicationInfo.taskAffinity == null) {
            return activityInfo.packageName;
        } else if (activityInfo.taskAffinity != null) {
            return activityInfo.taskAffinity;
        } else {
            return activityInfo.applicationInfo.taskAffinity;
        }
    }

    /**
     * Compare whether two intents match.
     *
     * @param intent      Who ask
     * @param matchIntent Who be asked
     * @return true if 'intent' is match to 'matchIntent', otherwise false.
     */
    public static boolean intentsMatch(Intent intent, Intent matchIntent) {
        // A null on either side counts as a match.
        if (intent == null || matchIntent == null) {
            return true;
        }
        if (!Equality.equalsNullSafe(intent.getAction(), matchIntent.getAction())) {
            return false;
        }
        if (!Equality.equalsNullSafe(intent.getData(), matchIntent.getData())) {
            return false;
        }
        if (!Equality.equalsNullSafe(intent.getType(), matchIntent.getType())) {
            return false;
        }
        // The package falls back to the component's package, so an intent naming only package "p"
        // and one naming only component p/.X agree here. The component check that follows still
        // rejects them.
        String pkg = intent.getPackage();
        if (pkg == null && intent.getComponent() != null) {
            pkg = intent.getComponent().getPackageName();
        }
        String mPkg = matchIntent.getPackage();
        if (mPkg == null && matchIntent.getComponent() != null) {
            mPkg = matchIntent.getComponent().getPackageName();
        }
        if (!Equality.equalsNullSafe(pkg, mPkg)) {
            return false;
        }
        if (!Equality.equalsNullSafe(intent.getComponent(), matchIntent.getComponent())) {
            return false;
        }
        // A null category set and an empty one do not match; extras and flags take no part in the
        // result.
        if (!Equality.equalsNullSafe(intent.getCategories(), matchIntent.getCategories())) {
            return false;
        }
        return true;
    }

    public static ComponentName toComponentName(ComponentInfo componentInfo) {
        return new ComponentName(componentInfo.packageName, componentInfo.name);
    }
}
