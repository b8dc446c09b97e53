package com.zalretor.android.seele.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the kernel's package service. The stub answers callers in the kernel's own
 * process (queryLocalInterface); other processes have no proxy to it.
 */
public interface IPackageManager extends IInterface {
    int getPackageUid(String packageName, int userId) throws RemoteException;

    String[] getPackagesForUid(int uid) throws RemoteException;

    PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException;

    ActivityInfo getActivityInfo(ComponentName component, int flags, int userId) throws RemoteException;

    boolean canHandle(ComponentName component, Intent intent, String source) throws RemoteException;

    ResolveInfo resolveIntent(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException;

    abstract class PackageManagerStub extends Binder implements IPackageManager {
        static final String DESCRIPTOR = "com.zalretor.android.seele.service.IPackageManager";

        public PackageManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Null when the binder is not this process's own service.
         */
        public static IPackageManager asInterface(IBinder obj) {
            IInterface local = obj != null ? obj.queryLocalInterface(DESCRIPTOR) : null;
            return local instanceof IPackageManager ? (IPackageManager) local : null;
        }
    }
}
