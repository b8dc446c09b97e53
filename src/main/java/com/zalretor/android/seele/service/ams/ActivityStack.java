package com.zalretor.android.seele.service.ams;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.seele.service.PackageManagerService;
import com.zalretor.android.seele.service.ProcessManagerService;
import com.zalretor.android.seele.service.app.LaunchRequest;
import com.zalretor.android.seele.user.UserId;
import com.zalretor.android.seele.util.StubConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plug-in activities by stub slot: the launch waiting for its stub activity, and the launches
 * whose activity token has been linked, latest last.
 */
public class ActivityStack {
    private final ProcessManagerService ams;
    private final SparseArray<LaunchRequest> pending = new SparseArray<>();
    private final SparseArray<LinkedHashMap<IBinder, LaunchRequest>> linked = new SparseArray<>();

    public ActivityStack(ProcessManagerService ams) {
        this.ams = ams;
    }

    /**
     * Starts the process of the activity in a stub slot and the slot's stub activity, carrying
     * the target. Returns the slot, or -1 when no process could be started.
     */
    public synchronized int launch(int callingPid, Intent intent, ActivityInfo info, IBinder resultTo, Bundle options,
                                   String resultWho, int requestCode) {
        int userId = UserId.myUserId();
        ProcessRecord r = ams.startProcess(info.processName, userId, info.packageName);
        if (r == null) {
            return -1;
        }
        ComponentName target = new ComponentName(info.packageName, info.name);
        pending.put(r.stubIndex, new LaunchRequest(userId, intent, target, null));
        Context context = ProcessManager.getInstance().context;
        ComponentName stub = new ComponentName(context.getPackageName(), StubConfig.stubActivityName(r.stubIndex));
        context.startActivity(LaunchRecord.wrap(stub, intent, info), options);
        return r.stubIndex;
    }

    public void startComponent(ProcessRecord caller, ComponentName className, ComponentName processName, IBinder token,
                               Intent target, String resultWho, int requestCode, int flags, int callingPid)
            throws RemoteException {
        ActivityInfo info = PackageManagerService.getInstance().getActivityInfo(className, 0, caller.userId);
        if (info != null) {
            target.setComponent(className);
            target.addFlags(flags);
            launch(callingPid, target, info, token, null, resultWho, requestCode);
        }
    }

    /**
     * The stub activity of the slot has come up under this token: it takes the waiting launch.
     */
    public synchronized void linkToken(int stubIndex, IBinder token) {
        LaunchRequest request = pending.get(stubIndex);
        if (request == null) {
            return;
        }
        pending.remove(stubIndex);
        LinkedHashMap<IBinder, LaunchRequest> map = linked.get(stubIndex);
        if (map == null) {
            map = new LinkedHashMap<>();
            linked.put(stubIndex, map);
        }
        map.put(token, request);
    }

    public synchronized LaunchRequest unlinkToken(int stubIndex, IBinder token) {
        Map<IBinder, LaunchRequest> map = linked.get(stubIndex);
        return map != null ? map.remove(token) : null;
    }

    private synchronized LaunchRequest find(int stubIndex, IBinder token) {
        Map<IBinder, LaunchRequest> map = linked.get(stubIndex);
        return map != null ? map.get(token) : null;
    }

    public ComponentName getComponent(int stubIndex, IBinder token) {
        LaunchRequest r = find(stubIndex, token);
        return r != null ? r.component : null;
    }

    public String getProcessName(int stubIndex, IBinder token) throws RemoteException {
        LaunchRequest r = find(stubIndex, token);
        ActivityInfo info = r != null ? PackageManagerService.getInstance().getActivityInfo(r.component, 0, r.userId) : null;
        return info != null ? info.processName : null;
    }

    public String getAction(int stubIndex, IBinder token) {
        LaunchRequest r = find(stubIndex, token);
        return r != null && r.intent != null ? r.intent.getAction() : null;
    }

    /**
     * The component launched last in the slot.
     */
    public synchronized ComponentName getTopComponent(int stubIndex, IBinder task) {
        Map<IBinder, LaunchRequest> map = linked.get(stubIndex);
        ComponentName top = null;
        if (map != null) {
            for (LaunchRequest r : map.values()) {
                top = r.component;
            }
        }
        return top;
    }

    public synchronized LaunchRequest getRecord(int stubIndex) {
        return pending.get(stubIndex);
    }

    /**
     * A process has gone: its slot's launches go with it.
     */
    public synchronized void push(ProcessRecord dead) {
        pending.remove(dead.stubIndex);
        linked.remove(dead.stubIndex);
    }
}
