package com.zalretor.android.seele.hook.handler;

import reflect.hook.ActivityManagerHelper;
import reflect.hook.ActivityManagerNativeAccess;
import reflect.hook.ActivityThreadHelper;
import hook.activity.transaction.ClientTransactionHelper;
import hook.activity.transaction.LaunchActivityItemHelper;
import app.reflect.system.HandlerCallbackAccessor;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.util.List;

import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.seele.proxy2.ProxyAttacher;
import com.zalretor.android.seele.proxy.ActivityClient;
import com.zalretor.android.seele.proxy.ActivityThreadHolder;
import com.zalretor.android.seele.service.ams.LaunchRecord;
import com.zalretor.android.seele.util.ComponentHelper;

/**
 * Intercepts activity launch messages on the ActivityThread handler, rewrites them
 * for bundle activities and then hands the message on to the original callback.
 * Before P the launch arrives as LAUNCH_ACTIVITY, from P on as EXECUTE_TRANSACTION.
 */
final class LaunchMessageCallback implements Handler.Callback {
    /**
     * Launch message code used before P; left at 0 from P on.
     */
    private int legacyLaunchCode;

    /**
     * EXECUTE_TRANSACTION code, set only from P on; left at 0 before P.
     */
    private int launchCode;

    /**
     * True while a message is inside handleMessage; always reset in the finally block.
     */
    private boolean handling = false;

    /**
     * The handler and its current callback are read when this object is built, so it has to be
     * created before HandlerServiceHook installs it; read afterwards, callback would point back at
     * this object.
     */
    private Handler handler = ActivityThreadHelper
            .getHandler(ProxyAttacher.getInstance().getHostObject());
    private Handler.Callback callback = HandlerCallbackAccessor.getCallback(handler);

    /**
     * Only the code matching the running SDK level is looked up.
     */
    LaunchMessageCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            launchCode = ActivityThreadHelper.HandlerCodes.getExecuteTransaction();
        } else {
            legacyLaunchCode = ActivityThreadHelper.HandlerCodes.getLaunchActivity();
        }
    }

    /**
     * Returns true to swallow a launch message that was requeued, otherwise the previous
     * callback's result. A false result lets the Handler process the message itself, and that is
     * also what follows any exception.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // guards against re-entry while the original callback runs
        if (!handling) handling = true;
        else return false;
        boolean ret = false;
        try {
            LogUtil2.error(getClass().getName() + " handleMessage msg.what=" + msg.what);
            // A false result from handleLaunchActivity means a copy was put at the front of the
            // queue, so returning true drops this one and the launch runs only once.
            if ((legacyLaunchCode == msg.what || launchCode == msg.what)
                    && !handleLaunchActivity(msg)) {
                return true;
            }
            // Chains to the callback that was on the handler before this one was installed.
            if (callback != null) {
                ret = callback.handleMessage(msg);
            } else {
                ret = false;
            }
        } catch (Exception e) {
            // Failures, including RemoteException from the launch path, leave ret false.
            e.printStackTrace();
        } finally {
            handling = false;
        }
        return ret;
    }

    /**
     * Rewrites a launch message for a bundle activity. Returns false only after binding the bundle
     * thread and requeuing a copy. Returning true lets the message go on, rewritten or unchanged.
     */
    private boolean handleLaunchActivity(Message msg) throws RemoteException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // exitTaken records which exit was taken; 0 means an exception was thrown
            int exitTaken = 0;
            ComponentName stubComponent = null;
            ActivityInfo activityInfo = null;
            ClassLoader classLoader;
            IBinder token;
            try {
                Object object = msg.obj;
                // the message carries a ClientTransaction; the intent sits in its LaunchActivityItem
                LogUtil2.error(getClass().getName() + " handleLaunchActivity msg.obj=" + (msg.obj.getClass().getName()));
                token = ClientTransactionHelper
                        .getActivityToken(object);
                List activityCallbacks = ClientTransactionHelper.getActivityCallbacks(object);
                Object launchActivityItem = null;

                // If several items match the LaunchActivityItem class, the last one wins.
                if (activityCallbacks != null && !activityCallbacks.isEmpty()) {
                    for (Object activityItem : activityCallbacks) {
                        if (activityItem.getClass() == LaunchActivityItemHelper.getLaunchActivityItemClass()) {
                            launchActivityItem = activityItem;
                        }
                    }
                }

                // With no launch item or no intent, the message goes on unchanged.
                if (launchActivityItem == null) {
                    exitTaken = 1;
                    return true;
                }

                Intent intent = LaunchActivityItemHelper.getIntent(launchActivityItem);

                if (intent == null) {
                    exitTaken = 2;
                    return true;
                }

                LaunchRecord launchRecord = new LaunchRecord(intent);

                // A null intent on LaunchRecord leaves the message unchanged.
                if (launchRecord.intent == null) {
                    exitTaken = 3;
                    return true;
                }

                intent = launchRecord.intent;
                stubComponent = launchRecord.componentName;
                activityInfo = launchRecord.activityInfo;

                // Without a bundle thread token, only a broadcast is sent and the original launch
                // still goes on.
                if (ActivityThreadHolder.get().getToken() == null) {
                    LogUtil2.error(getClass().getName() + " handleLaunchActivity BundleActivityThread.get().getToken() == null)");
                    ActivityClient.getInstance().notifyBroadcast(
                            activityInfo.packageName,
                            activityInfo.processName,
                            launchRecord.launchFlags);
                    exitTaken = 4;
                    return true;
                }
                if (!ActivityThreadHolder.get().isBound()) {
                    LogUtil2.error(getClass().getName() + " handleLaunchActivity BundleActivityThread.get().isBound())");
                    ActivityThreadHolder.get().bind(
                            activityInfo.packageName,
                            activityInfo.processName);
                    // retry the launch once the bundle thread is bound
                    handler.sendMessageAtFrontOfQueue(Message.obtain(msg));
                    // Returning false makes handleMessage consume this message, so the copy queued
                    // above runs next.
                    exitTaken = 5;
                    return false;
                }

                int taskId = ActivityManagerHelper.getTaskForActivity(ActivityManagerNativeAccess.getDefaultInterface(),
                        token, false);

                // The launch is registered with ActivityClient before the item is rewritten.
                ActivityClient.getInstance().launchActivity(
                        ComponentHelper.toComponentName(activityInfo),
                        stubComponent,
                        token, activityInfo,
                        intent,
                        ComponentHelper.getTaskAffinity(activityInfo),
                        taskId,
                        activityInfo.launchMode,
                        activityInfo.flags);

                // The bundle's class loader is set on the intent so its extras can be unparcelled
                // with bundle classes.
                classLoader = ActivityThreadHolder.get()
                        .getClassLoader(activityInfo.packageName);
                intent.setExtrasClassLoader(classLoader);
                // The item gets the bundle's ActivityInfo and intent, so ActivityThread launches
                // the bundle activity.
                LaunchActivityItemHelper.setActivityInfo(launchActivityItem, activityInfo);
                LaunchActivityItemHelper.setIntent(launchActivityItem, intent);
                exitTaken = 6;
            } finally {
                // Logs which exit was taken: 1 to 3 unchanged, 4 broadcast, 5 requeued, 6
                // rewritten, 0 exception.
                LogUtil2.error(getClass().getName() + " handleLaunchActivity done. p = " + exitTaken);
            }
            return true;
        }
        // Before P, msg.obj is the ActivityClientRecord itself.
        Object record = msg.obj;
        Intent realIntent = ActivityThreadHelper.ActivityClientRecord.getIntent(record);
        LaunchRecord launchRecord = new LaunchRecord(realIntent);
        if (launchRecord.intent == null) {
            return true;
        }
        realIntent = launchRecord.intent;
        ComponentName stubComponent = launchRecord.componentName;
        IBinder token = ActivityThreadHelper.ActivityClientRecord.getToken(record);
        ActivityInfo activityInfo = launchRecord.activityInfo;
        if (ActivityThreadHolder.get().getToken() == null) {
            ActivityClient.getInstance().notifyBroadcast(activityInfo.packageName,
                    activityInfo.processName,
                    launchRecord.launchFlags);
            return true;
        }
        if (!ActivityThreadHolder.get().isBound()) {
            ActivityThreadHolder.get().bind(activityInfo.packageName,
                    activityInfo.processName);
            // retry the launch once the bundle thread is bound
            handler.sendMessageAtFrontOfQueue(Message.obtain(msg));
            return false;
        }
        int taskId = ActivityManagerHelper.getTaskForActivity(ActivityManagerNativeAccess.getDefaultInterface(),
                token, false);
        ActivityClient.getInstance().launchActivity(ComponentHelper.toComponentName(activityInfo),
                stubComponent,
                token, activityInfo, realIntent,
                ComponentHelper.getTaskAffinity(activityInfo),
                taskId,
                activityInfo.launchMode,
                activityInfo.flags);
        // Same class loader step as on the P path.
        ClassLoader classLoader = ActivityThreadHolder.get().getClassLoader(activityInfo.packageName);
        try {
            LogUtil2.error("FUXK ++++++++++++++++++++++++++++++++++++++ " + classLoader.loadClass("com.zalretor.android.ugc.wrapper.MainActivity").getName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        realIntent.setExtrasClassLoader(classLoader);
        // Writing the intent and ActivityInfo back into the record redirects the launch.
        ActivityThreadHelper.ActivityClientRecord.setIntent(record, realIntent);
        ActivityThreadHelper.ActivityClientRecord.setActivityInfo(record, activityInfo);
        return true;
    }

}
