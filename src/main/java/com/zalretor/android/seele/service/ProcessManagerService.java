/*
 * Tracks plugin processes that run inside a fixed pool of stub slots and routes activity
 * operations to an ActivityStack. Starting a process finds a free slot, calls that slot's content
 * provider with a local ProcessRecord binder, and attaches the returned pid and app thread.
 * attachClient checks that the child hands the same record back, links a death recipient, then
 * files the record in two indexes: pendingProcesses by process name and uid, and processList by
 * pid. When the child dies the record leaves both indexes and is pushed onto the activity stack;
 * the other methods query or kill processes through these indexes or delegate to the stack by slot
 * index.
 */
package com.zalretor.android.seele.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;

import reflect.hook.ApplicationThreadHelper;
import app.reflect.system.BundleBinderAccessor;

import com.zalretor.android.kernel.KernelManager;
import com.zalretor.android.kernel.log.LogUtil2;
import com.zalretor.android.kernel.zygote.ProcessManager;
import com.zalretor.android.log.DebugLog;
import com.zalretor.android.seele.SeeleBundles;
import com.zalretor.android.seele.collection.IndexedMap;
import com.zalretor.android.seele.collection.ProcessList;
import com.zalretor.android.seele.service.app.IApplicationThread;
import com.zalretor.android.seele.service.app.LaunchRequest;
import com.zalretor.android.seele.service.ams.ActivityStack;
import com.zalretor.android.seele.service.ams.ProcessIndex;
import com.zalretor.android.seele.service.ams.ProcessRecord;
import com.zalretor.android.seele.util.StubConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * <p>
 * The activity manager service is responsible for all process creation
 * and destruction.</p>
 */
public final class ProcessManagerService extends IActivityManager.ActivityManagerStub {

    private final static AtomicReference<ProcessManagerService> instance;

    static {
        instance = new AtomicReference<>();
    }

    /**
     * Creates the instance on the first call and publishes it to the kernel under the activity
     * service name on every call.
     */
    public static void register() throws RemoteException {
        if (instance.get() == null) {
            instance.set(new ProcessManagerService());
        }

        KernelManager.getInstance().addService(Context.ACTIVITY_SERVICE, instance.get());
    }

    /**
     * Keyed by process name plus uid; used to reuse a running process and to find processes by
     * hosted package.
     */
    private final ProcessIndex<ProcessRecord> pendingProcesses;
    /**
     * Keyed by pid; its size is the number of occupied stub slots.
     */
    private final ProcessList<ProcessRecord> processList;

    private final ActivityStack activityStack;

    public ProcessManagerService() {
        this.pendingProcesses = new ProcessIndex<>();
        this.processList = new ProcessList<>();
        this.activityStack = new ActivityStack(this);
    }

    @Override
    public int attachPackage(String pkg, String action, int userId) throws RemoteException {
        // Holding the service lock across the whole start serializes concurrent attaches, so the
        // slot chosen by findFreeSlot is already in processList before another attach looks for
        // one. Returns the slot index, or -1 when the package is unknown, no slot is free or the
        // launch failed.
        synchronized (this) {
            final ProcessRecord record = startProcess(action, userId, pkg);
            return record != null ? record.stubIndex : -1;
        }
    }

    /**
     * Returns null when PackageManagerService does not know the package, no stub slot is free or
     * spawning fails; a RemoteException is logged and also yields null.
     */
    public ProcessRecord startProcess(String action, int userId, String packageName) {
        try {
            LogUtil2.info("start process " + packageName + " | " + action + " | " + userId);
            final ApplicationInfo appInfo = PackageManagerService.getInstance()
                    .getApplicationInfo(packageName, 0, userId);
            if (appInfo == null) {
                return null;
            }

            // The lookup uses uid 0, the uid every process is spawned with below, so a second
            // request for the same process name returns the existing record while its app thread
            // is alive; a reused record does not get this package added to its list.
            final ProcessRecord pp = pendingProcesses.get(action, 0);
            if (pp != null && pp.appThread.asBinder().isBinderAlive()) {
                return pp;
            }

            final int stubIndex = findFreeSlot();
            if (stubIndex == -1) {
                return null;
            }

            // Every process is spawned with uid 0.
            final ProcessRecord client = spawnProcess(0, stubIndex, appInfo, action);
            if (client != null) {
                // Records which packages this process hosts; setPriority searches this list to
                // find processes to kill.
                client.packages.add(appInfo.packageName);
            }

            return client;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Launches the stub for the given slot synchronously through its content provider and returns
     * the record only after attachClient has accepted the child.
     */
    private ProcessRecord spawnProcess(int uid, int stubIndex, ApplicationInfo appInfo, String action) {
        LogUtil2.info("start process " + uid + " | " + action + " | " + stubIndex + " | " + appInfo.packageName);
        final ProcessRecord clientRecord = new ProcessRecord(appInfo, action, uid, stubIndex);

        final Bundle args = new Bundle();
        // The record itself travels as a binder so the child can hand it back later through
        // getAppBinder.
        BundleBinderAccessor.putBinder(args, StubConfig.bundleClientKey, clientRecord);
        args.putInt(StubConfig.bundleUidKey, uid);
        args.putString(StubConfig.bundleProcessNameKey, action);
        args.putString(StubConfig.bundlePackageNameKey, appInfo.packageName);

        // The authority is the host package name followed by the slot's stub name, so each slot
        // index reaches a different provider.
        final String authority = ProcessManager.getInstance().packageName + StubConfig.stubIndexName(stubIndex);
        LogUtil2.info("start process cp : " + authority);
        final Bundle result = SeeleBundles.callProvider(ProcessManager.getInstance().context,
                authority, StubConfig.stubCpMethodInitKey, args);

        // With no reply nothing is attached, so no record is stored.
        if (result == null) {
            return null;
        }
        final int pid = result.getInt(StubConfig.bundlePidKey);
        final IBinder binder = BundleBinderAccessor.getBinder(result, StubConfig.bundleAppThreadKey);
        attachClient(pid, binder);
        // attachClient signals failure only by not storing the record, so this pid lookup decides
        // success; it also rejects a child that returned a different record.
        if (getProcessByPid(pid) != clientRecord) {
            return null;
        }
        return clientRecord;
    }

    // Returns the first stub index no running process occupies, or -1.
    private synchronized int findFreeSlot() {
        // For example, with stubCount 4 and processes in slots 0, 1 and 3, slots 0 and 1 are found
        // taken and 2 is returned; with all four taken the outer loop ends and -1 is returned.
        for (int i = 0; i < StubConfig.stubCount; i++) {
            boolean find = false;
            for (int j = processList.size(); j-- > 0; ) {
                final ProcessRecord r = processList.get(j);
                if (r.stubIndex == i) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Checks a freshly started child before it is recorded; each rejection path kills the child
     * except a failed getContentBinder call, which only logs and returns.
     */
    private void attachClient(int pid, IBinder binder) {
        final IApplicationThread clientThread = IApplicationThread.Stub.asInterface(binder);
        if (clientThread == null) {
            Process.killProcess(pid);
            DebugLog.log("attachClient");
            return;
        }

        IInterface clientInterface = null;
        try {
            // asInterface is invoked through a typed null reference
            clientInterface = ((ApplicationThreadHelper) null)
                    .asInterface(clientThread.getContentBinder());
        } catch (RemoteException remoteException) {
            DebugLog.log("asInterface");
            return;
        }

        if (clientInterface == null) {
            Process.killProcess(pid);
            return;
        }

        ProcessRecord cr = null;
        try {
            // Only a local ProcessRecord passes this check, which holds when the child returns the
            // binder spawnProcess put in its init arguments; a RemoteException leaves cr null and
            // the child is killed.
            final IBinder mayBinder = clientThread.getAppBinder();
            if (mayBinder instanceof ProcessRecord) {
                cr = (ProcessRecord) mayBinder;
            }
        } catch (RemoteException ignore) {
        }

        if (cr == null) {
            Process.killProcess(pid);
            return;
        }

        try {
            final ProcessRecord dead = cr;
            // The recipient unlinks itself and then removes the record, so a child that dies later
            // is dropped from both indexes.
            binder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    binder.unlinkToDeath(this, 0);
                    removeProcess(dead);
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
            Process.killProcess(pid);
            return;
        }

        // Fields are filled and the record indexed only after the death link succeeds, so every
        // indexed record has a death recipient.
        cr.appThread = clientThread;
        cr.appInterface = clientInterface;
        cr.pid = pid;

        // Both indexes are locked in the same order here and in removeProcess, pendingProcesses
        // then processList, which keeps the two updates together and stops the two paths from
        // deadlocking against each other.
        synchronized (pendingProcesses) {
            synchronized (processList) {
                pendingProcesses.put(cr.processName, cr.uid, cr);
                processList.put(cr.pid, cr);
            }
        }
    }

    /**
     * Runs from the death recipient; after dropping the record from both indexes it hands it to
     * the activity stack.
     */
    private void removeProcess(ProcessRecord clientProcess) {
        synchronized (pendingProcesses) {
            synchronized (processList) {
                pendingProcesses.remove(clientProcess.processName, clientProcess.uid);
                processList.removeByPid(clientProcess.pid);
            }
        }

        addProcessToStack(clientProcess);
    }

    public void addProcessToStack(ProcessRecord clientProcess) {
        activityStack.push(clientProcess);
    }

    @Override
    public int getCount() throws RemoteException {
        // Number of free stub slots, e.g. stubCount 8 with 3 tracked processes gives 5.
        return StubConfig.stubCount - processList.size();
    }

    @Override
    public void clearAll() throws RemoteException {

    }

    @Override
    public void flush() throws RemoteException {
    }

    @Override
    public int getVersion() throws RemoteException {
        // Reports the pid of the process running this service.
        return Process.myPid();
    }

    @Override
    public int queryStatus(int pid) throws RemoteException {
        // Returns the tracked process's uid, or this process's own uid when the pid is not a
        // tracked plugin process.
        synchronized (processList) {
            final ProcessRecord cr = getProcessByPid(pid);
            if (cr != null) {
                return cr.uid;
            }
        }

        return Process.myUid();
    }

    @Override
    public boolean checkPermission(String packageName, int userId) throws RemoteException {
        synchronized (processList) {
            // True if any tracked process belongs to the given user and has packageName as its
            // main application package.
            for (int i = processList.size(); i-- > 0; ) {
                final ProcessRecord r = processList.get(i);
                if (r.userId == userId && r.info.packageName.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean isRunning(int pid) throws RemoteException {
        synchronized (processList) {
            return getProcessByPid(pid) != null;
        }
    }


    @Override
    public boolean isInstalled(String packageName) throws RemoteException {
        return false;
    }

    @Override
    public String getPackageName(int pid) throws RemoteException {
        synchronized (processList) {
            // Returns the process name of the record with this pid, or null if the pid is not
            // tracked.
            final ProcessRecord cr = processList.find(pid);
            if (cr != null) {
                return cr.processName;
            }
        }

        return null;
    }

    @Override
    public List<String> getPackageNames(int pid) throws RemoteException {
        synchronized (processList) {
            final ProcessRecord cr = processList.find(pid);
            if (cr != null) {
                // A copy, so the caller cannot change the record's list.
                return new ArrayList<>(cr.packages);
            }
        }

        return null;
    }

    @Override
    public void reset() throws RemoteException {
        // Kills every tracked process; the records are removed later by their death recipients,
        // not here.
        synchronized (processList) {
            for (int i = 0; i < processList.size(); i++) {
                ProcessRecord uhuhProcess = processList.get(i);
                LogUtil2.info("kill process name : " + uhuhProcess.processName + " | " +
                        uhuhProcess.info.packageName);
                Process.killProcess(uhuhProcess.pid);
            }
        }
    }

    @Override
    public void updateRecord(String pkg, String processName, int uid) throws RemoteException {

    }

    @Override
    public void removePackage(String packageName) throws RemoteException {
        synchronized (processList) {
            for (int i = 0; i < processList.size(); i++) {
                ProcessRecord proc = processList.get(i);
                // Matches only each process's main application package, whereas setPriority checks
                // every hosted package.
                if (packageName.equals(proc.info.packageName)) {
                    Process.killProcess(proc.pid);
                }
            }
        }
    }

    @Override
    public void setPriority(String packageName, int userId) throws RemoteException {
        synchronized (pendingProcesses) {
            final IndexedMap<String, ProcessList<ProcessRecord>> map = pendingProcesses.getMap();
            // Walks every process list held in pendingProcesses and kills each process that hosts
            // packageName for the given user.
            for (int i = map.size(); i-- > 0; ) {
                ProcessList<ProcessRecord> procs = map.valueAt(i);
                for (int j = 0; j < procs.size(); j++) {
                    ProcessRecord proc = procs.get(j);
                    // a user id of -1 matches every user
                    if ((userId != -1 &&
                            proc.userId != userId) ||
                            !proc.packages.contains(packageName)) {
                        continue;
                    }
                    Process.killProcess(proc.pid);
                }
            }
        }
    }

    @Override
    public void notifyChange(String proc, int userId) throws RemoteException {
        synchronized (pendingProcesses) {
            // The second key is matched against the value attachClient filed the record under, its
            // uid.
            final ProcessRecord proess = pendingProcesses.get(proc, userId);
            if (proess != null) {
                Process.killProcess(proess.pid);
            }
        }
    }

    @Override
    public String getLabel(int pid) throws RemoteException {
        synchronized (processList) {
            final ProcessRecord cr = processList.find(pid);
            if (cr != null) {
                return cr.info.packageName;
            }
        }

        return null;
    }

    @Override
    public void release() throws RemoteException {
        synchronized (processList) {
            // Only marks the calling process's record as killed; it stays in both indexes until
            // its binder dies.
            final ProcessRecord proc = processList.find(Binder.getCallingPid());
            if (proc != null) {
                proc.killed = true;
            }
        }
    }


    @Override
    public int startActivity(Intent intent) throws RemoteException {
        ActivityInfo activityInfo = null;
        // An implicit intent is resolved through PackageManagerService and then made explicit, so
        // the launch carries the resolved class.
        if (intent.getComponent() == null) {
            ResolveInfo resolveInfo = PackageManagerService.getInstance()
                    .resolveIntent(intent, intent.getType(), 0, 0);
            if (resolveInfo != null && resolveInfo.activityInfo != null) {
                activityInfo = resolveInfo.activityInfo;

                intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
            }
        } else {
            activityInfo = PackageManagerService.getInstance()
                    .getActivityInfo(intent.getComponent(), 0, 0);
        }

        // A set targetActivity means the info describes an alias; both the info and the intent are
        // switched to the real activity.
        if (activityInfo != null && activityInfo.targetActivity != null) {
            ComponentName cn = new ComponentName(activityInfo.packageName, activityInfo.targetActivity);
            activityInfo = PackageManagerService.getInstance().getActivityInfo(cn, 0, 0);
            intent.setComponent(cn);
        }

        if (activityInfo != null) {
            // Launches with no result target, no options and a caller pid of 0; when nothing
            // resolved, -1 is returned below.
            return startActivityFull(intent, activityInfo, null, null, null, 0, 0);
        }

        DebugLog.log("startActivity");
        return -1;
    }

    @Override
    public int startActivityFull(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho, int requestCode, int callingPid)
            throws RemoteException {
        return activityStack.launch(callingPid, intent, info, resultTo, options, resultWho, requestCode);
    }

    public ProcessRecord getProcessByPid(int pid) {
        return processList.find(pid);
    }

    @Override
    public void startComponent(ComponentName className, ComponentName processName, IBinder token, Intent target,
                               String resultWho, int requestCode, int flags, int callingPid) throws RemoteException {
        // Only a tracked plugin process may start a component; any other caller gets a
        // RemoteException.
        final ProcessRecord callingProcess = getProcessByPid(Binder.getCallingPid());
        if (callingProcess == null) {
            throw new RemoteException();
        }

        activityStack.startComponent(callingProcess, className, processName, token,
                target, resultWho, requestCode, flags, callingPid);
    }

    @Override
    public void linkToken(int stubIndex, IBinder token) throws RemoteException {
        // This and the following token methods key the activity stack by stub slot index, the
        // value attachPackage returns for a started process.
        activityStack.linkToken(stubIndex, token);
    }

    @Override
    public boolean unlinkToken(int stubIndex, IBinder token) throws RemoteException {
        // True only when the stack had an entry for this slot and token to remove.
        return activityStack.unlinkToken(stubIndex, token) != null;
    }

    @Override
    public ComponentName getComponent(int stubIndex, IBinder token) throws RemoteException {
        return activityStack.getComponent(stubIndex, token);
    }

    @Override
    public String getProcessName(int stubIndex, IBinder token) throws RemoteException {
        return activityStack.getProcessName(stubIndex, token);
    }

    @Override
    public ComponentName getTopComponent(int stubIndex, IBinder task) throws RemoteException {
        return activityStack.getTopComponent(stubIndex, task);
    }

    @Override
    public LaunchRequest getRecord(int stubIndex) throws RemoteException {
        return activityStack.getRecord(stubIndex);
    }

    @Override
    public String getAction(int stubIndex, IBinder token) throws RemoteException {
        return activityStack.getAction(stubIndex, token);
    }
}
