/*
 * Gives reflective access to android.app.servertransaction.LaunchActivityItem: its class object,
 * plus the mIntent and mInfo fields of an instance. getIntent and setIntent read and replace the
 * Intent the item carries, and setActivityInfo replaces its ActivityInfo. Each method resolves the
 * class by name on every call rather than caching it.
 */
package hook.activity.transaction;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import reflect.ReflectionHelper;

public final class LaunchActivityItemHelper {

    public static Class getLaunchActivityItemClass() {
        return ReflectionHelper.classForName("android.app.servertransaction.LaunchActivityItem");
    }

    public static Intent getIntent(Object launchActivityItemObj) {
        Object intentObj = ReflectionHelper.getFieldValue(
                ReflectionHelper.classForName("android.app.servertransaction.LaunchActivityItem"),
                launchActivityItemObj, "mIntent");
        return (Intent) intentObj;
    }

    public static void setIntent(Object launchActivityItemObj, Intent intent) {
        ReflectionHelper.setFieldValue(
                ReflectionHelper.classForName("android.app.servertransaction.LaunchActivityItem"),
                launchActivityItemObj, "mIntent", intent);
    }

    /**
     * Only mInfo is written here; the Intent stored in mIntent is left as it is, so it changes
     * only through setIntent.
     */
    public static void setActivityInfo(Object launchActivityItemObj, ActivityInfo activityInfo) {
        ReflectionHelper.setFieldValue(
                ReflectionHelper.classForName("android.app.servertransaction.LaunchActivityItem"),
                launchActivityItemObj, "mInfo", activityInfo);
    }
}
