package com.zalretor.android.seele.service;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.zalretor.android.seele.install.PluginInfo;

import java.util.List;

/**
 * Binder interface of the kernel's bundle service. The stub answers callers in the kernel's own
 * process (queryLocalInterface); other processes have no proxy to it.
 */
public interface IBundleManager extends IInterface {
    boolean register(PluginInfo plugin) throws RemoteException;

    boolean unregister(PluginInfo plugin) throws RemoteException;

    List<PluginInfo> getBundleList(int user) throws RemoteException;

    PluginInfo findBundle(String packageName) throws RemoteException;

    ActivityInfo getActivityInfo(Intent intent, int flags) throws RemoteException;

    ServiceInfo getServiceInfo(Intent intent, int flags) throws RemoteException;

    void update(PluginInfo plugin) throws RemoteException;

    void remove(PluginInfo plugin) throws RemoteException;

    void clear() throws RemoteException;

    String getVersion() throws RemoteException;

    abstract class BundleManagerStub extends Binder implements IBundleManager {
        static final String DESCRIPTOR = "com.zalretor.android.seele.service.IBundleManager";

        public BundleManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Null when the binder is not this process's own service.
         */
        public static IBundleManager asInterface(IBinder obj) {
            IInterface local = obj != null ? obj.queryLocalInterface(DESCRIPTOR) : null;
            return local instanceof IBundleManager ? (IBundleManager) local : null;
        }
    }
}
