package com.zalretor.android.seele.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalretor.android.seele.service.app.LaunchRequest;

import java.util.List;

/**
 * Binder interface of the kernel's activity service. The stub answers callers in the kernel's own
 * process (queryLocalInterface); other processes have no proxy to it.
 */
public interface IActivityManager extends IInterface {
    int attachPackage(String pkg, String action, int userId) throws RemoteException;

    int getCount() throws RemoteException;

    void clearAll() throws RemoteException;

    void flush() throws RemoteException;

    int getVersion() throws RemoteException;

    int queryStatus(int pid) throws RemoteException;

    boolean checkPermission(String packageName, int userId) throws RemoteException;

    boolean isRunning(int pid) throws RemoteException;

    boolean isInstalled(String packageName) throws RemoteException;

    String getPackageName(int pid) throws RemoteException;

    List<String> getPackageNames(int pid) throws RemoteException;

    void reset() throws RemoteException;

    void updateRecord(String pkg, String processName, int uid) throws RemoteException;

    void removePackage(String packageName) throws RemoteException;

    void setPriority(String packageName, int userId) throws RemoteException;

    void notifyChange(String proc, int userId) throws RemoteException;

    String getLabel(int pid) throws RemoteException;

    void release() throws RemoteException;

    int startActivity(Intent intent) throws RemoteException;

    int startActivityFull(Intent intent, ActivityInfo info, IBinder resultTo, Bundle options, String resultWho, int requestCode, int callingPid) throws RemoteException;

    void startComponent(ComponentName className, ComponentName processName, IBinder token, Intent target, String resultWho, int requestCode, int flags, int callingPid) throws RemoteException;

    void linkToken(int stubIndex, IBinder token) throws RemoteException;

    boolean unlinkToken(int stubIndex, IBinder token) throws RemoteException;

    ComponentName getComponent(int stubIndex, IBinder token) throws RemoteException;

    String getProcessName(int stubIndex, IBinder token) throws RemoteException;

    ComponentName getTopComponent(int stubIndex, IBinder task) throws RemoteException;

    LaunchRequest getRecord(int stubIndex) throws RemoteException;

    String getAction(int stubIndex, IBinder token) throws RemoteException;

    abstract class ActivityManagerStub extends Binder implements IActivityManager {
        static final String DESCRIPTOR = "com.zalretor.android.seele.service.IActivityManager";

        public ActivityManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Null when the binder is not this process's own service.
         */
        public static IActivityManager asInterface(IBinder obj) {
            IInterface local = obj != null ? obj.queryLocalInterface(DESCRIPTOR) : null;
            return local instanceof IActivityManager ? (IActivityManager) local : null;
        }
    }
}
