/*
 * Wraps the process's existing Instrumentation so that activity lifecycle calls pass through
 * plugin-aware steps before reaching the base behaviour. getInstance builds the single instance
 * lazily from the Instrumentation held by the host ActivityThread object. hookInstrumentation then
 * installs it back into that object, and the overrides only run once both calls have happened. On
 * create, the activity's token looks up its ActivityClient record, which receives the activity and
 * supplies theme and orientation. On resume the activity is registered under the current user id,
 * and on destroy its record is dropped unless the activity is being recreated.
 */
package com.zalretor.android.seele.instrument;

import reflect.hook.ActivityFields;
import reflect.hook.ActivityThreadHelper;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.proxy2.ProxyAttacher;
import com.zalretor.android.seele.proxy.ActivityClient;
import com.zalretor.android.seele.user.UserId;
import com.zalretor.android.seele.util.ContextSetup;

public final class PluginInstrumentation extends BaseInstrumentation {

    /**
     * Set once by getInstance and then shared by every caller in the process.
     */
    private static PluginInstrumentation instance;

    private PluginInstrumentation(Instrumentation instrumentation) {
        super(instrumentation);
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each creating one.
     */
    public static PluginInstrumentation getInstance() {
        if (null == instance) {
            synchronized (PluginInstrumentation.class) {
                if (null == instance) {
                    instance = createInstance();
                }
            }
        }
        return instance;
    }

    private static PluginInstrumentation createInstance() {
        Object activityThread = ProxyAttacher.getInstance().getHostObject();
        Instrumentation instrumentation = ActivityThreadHelper.getInstrumentation(activityThread);
        // If the ActivityThread already holds a PluginInstrumentation, it is reused rather than
        // wrapped again, so the hook is never nested inside itself.
        if (instrumentation instanceof PluginInstrumentation) {
            return (PluginInstrumentation) instrumentation;
        }
        return new PluginInstrumentation(instrumentation);
    }

    /**
     * Swaps this object into the ActivityThread, so later lifecycle calls from the framework reach
     * the overrides below.
     */
    public void hookInstrumentation() {
        Object activityThread = ProxyAttacher.getInstance().getHostObject();
        ActivityThreadHelper.setInstrumentation(activityThread, this);
    }

    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        LogUtil2.info("newActivity | " + intent.toString() + " | " + cl.getClass().getName());
        return super.newActivity(cl, className, intent);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        LogUtil2.info("callActivityOnCreate | " + activity.toString());
        // The activity token keys ActivityClient's records; with no record found, only the host
        // context setup below applies.
        IBinder token = ActivityFields.getToken(activity);
        ActivityClient.ActivityRecord r = ActivityClient.getInstance().getRecord(token);
        if (null != r) r.activity = activity;
        // Runs before super.callActivityOnCreate, so the activity's onCreate already sees the host
        // package name on its base context.
        ContextSetup.initHostContext(activity);
        ActivityInfo ai = null;
        if (null != r) ai = r.info;
        if (null != ai) {
            // A theme of 0 means the record declares none, and the activity keeps its current
            // theme.
            if (ai.theme != 0) {
                activity.setTheme(ai.theme);
            }
            // -1 is the unspecified orientation: the record's value is applied only if the
            // activity requested none and the record names one, e.g. activity -1 and record 0
            // gives landscape.
            if (activity.getRequestedOrientation() == -1 && ai.screenOrientation != -1) {
                activity.setRequestedOrientation(ai.screenOrientation);
            }
        }
        super.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        // The activity is registered under the caller's user id before the base onResume runs.
        ActivityClient.getInstance().setActivityToken(UserId.myUserId(), activity);
        super.callActivityOnResume(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        super.callActivityOnDestroy(activity);
        // An activity relaunched for a configuration change keeps its token, so its record stays.
        if (!activity.isChangingConfigurations()) {
            ActivityClient.getInstance().removeRecord(ActivityFields.getToken(activity));
        }
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
    }

    @Override
    public void callApplicationOnCreate(Application app) {
        super.callApplicationOnCreate(app);
    }

    @Override
    public Application newApplication(ClassLoader cl, String className, Context context) throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        return super.newApplication(cl, className, context);
    }
}
