package com.zalretor.android.seele.service.ams;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

/**
 * A launch of a stub activity, unwrapped: the plug-in's own intent and activity it stands for.
 * For an intent that is no stub launch, intent stays null.
 */
public class LaunchRecord {
    public static final String EXTRA_INTENT = "seele_target_intent";
    public static final String EXTRA_INFO = "seele_target_info";

    public Intent intent;
    /** The stub component the launch came in under. */
    public ComponentName componentName;
    public ActivityInfo activityInfo;
    public int launchFlags;

    public LaunchRecord(Intent stubIntent) {
        try {
            Intent target = stubIntent.getParcelableExtra(EXTRA_INTENT);
            ActivityInfo info = stubIntent.getParcelableExtra(EXTRA_INFO);
            if (target != null && info != null) {
                intent = target;
                activityInfo = info;
                componentName = stubIntent.getComponent();
                launchFlags = target.getFlags();
            }
        } catch (RuntimeException e) {
            // extras of classes this loader does not know
            e.printStackTrace();
        }
    }

    /**
     * The intent that starts the stub activity for the target.
     */
    public static Intent wrap(ComponentName stub, Intent target, ActivityInfo info) {
        Intent intent = new Intent();
        intent.setComponent(stub);
        intent.putExtra(EXTRA_INTENT, target);
        intent.putExtra(EXTRA_INFO, info);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
