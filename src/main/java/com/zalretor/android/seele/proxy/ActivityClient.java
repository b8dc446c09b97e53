package com.zalretor.android.seele.proxy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.service.IActivityManager;
import com.zalretor.android.service.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import reflect.hook.ActivityFields;

/**
 * This process's side of plug-in activities: asks the kernel's activity service to start them,
 * and keeps a record per activity token of what was launched under it until that activity is
 * destroyed.
 */
public final class ActivityClient {

    public static final String ACTION_LAUNCH = "com.zalretor.android.seele.LAUNCH";

    private static final ActivityClient instance = new ActivityClient();

    public static ActivityClient getInstance() {
        return instance;
    }

    public static final class ActivityRecord {
        public Activity activity;
        public ActivityInfo info;
        public IBinder token;
        public Intent intent;
        public ComponentName component;
        public ComponentName caller;
        public String affinity;
        public int taskId;
        public int launchMode;
        public int flags;
        public int userId;
    }

    private final Map<IBinder, ActivityRecord> records = new HashMap<>();

    private ActivityClient() {
    }

    private IActivityManager getService() {
        return IActivityManager.ActivityManagerStub.asInterface(
                ServiceManager.getInstance().getService(Context.ACTIVITY_SERVICE));
    }

    /**
     * Returns the kernel's result, or -1 when the activity service is not there or fails.
     */
    public int startActivity(Intent intent) {
        try {
            IActivityManager am = getService();
            return am != null ? am.startActivity(intent) : -1;
        } catch (Exception e) {
            LogUtil2.error("startActivity " + e);
            return -1;
        }
    }

    public void launchActivity(ComponentName component, ComponentName caller, IBinder token, ActivityInfo info,
                               Intent intent, String affinity, int taskId, int launchMode, int flags) {
        ActivityRecord r = new ActivityRecord();
        r.component = component;
        r.caller = caller;
        r.token = token;
        r.info = info;
        r.intent = intent;
        r.affinity = affinity;
        r.taskId = taskId;
        r.launchMode = launchMode;
        r.flags = flags;
        synchronized (records) {
            records.put(token, r);
        }
    }

    public ActivityRecord getRecord(IBinder token) {
        synchronized (records) {
            return records.get(token);
        }
    }

    public void removeRecord(IBinder token) {
        synchronized (records) {
            records.remove(token);
        }
    }

    public void setActivityToken(int userId, Activity activity) {
        ActivityRecord r = getRecord(ActivityFields.getToken(activity));
        if (r != null) {
            r.userId = userId;
            r.activity = activity;
        }
    }

    /**
     * Tells the host that a plug-in process is wanted before its activity can come up.
     */
    public void notifyBroadcast(String packageName, String processName, int launchFlags) {
        Context context = ProcessManager.getInstance().context;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_LAUNCH);
        intent.setPackage(context.getPackageName());
        intent.putExtra("package", packageName);
        intent.putExtra("process", processName);
        intent.putExtra("flags", launchFlags);
        context.sendBroadcast(intent);
    }
}
