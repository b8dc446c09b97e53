package com.zalretor.android.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.zalretor.android.kernel.info.ISecurityManager;
import com.zalretor.android.kernel.log.LogUtil2;

public final class SecurityClient {
    private static SecurityClient sInstance = new SecurityClient();

    private ISecurityManager mSecurityService;

    private SecurityClient() {
    }

    public static SecurityClient getInstance() {
        return sInstance;
    }

    /**
     * Connects lazily. A missing or dead binder leaves mSecurityService null, and the lookup is
     * tried again on the next call.
     */
    private void ensureConnected() {
        if (mSecurityService == null) {
            IBinder binder = ServiceManager
                    .getInstance()
                    .getService("security");
            if (binder != null && binder.isBinderAlive()) {
                mSecurityService = ISecurityManager.SecurityManagerStub.asInterface(binder);
            }
        } else {
            // Once connected, this logs whether the cached binder is alive. A dead binder is
            // dropped and the lookup is tried again.
            LogUtil2.info("call = " + (mSecurityService.asBinder().isBinderAlive() ? " alive" : "dead"));
            if (!mSecurityService.asBinder().isBinderAlive()) {
                mSecurityService = null;
                ensureConnected();
            }
        }
    }

    public String getSecurityToken() {
        // Returned unchanged if the remote call throws RemoteException.
        String token = "";
        try {
            ensureConnected();
            if (mSecurityService != null) {
                token = mSecurityService.getToken();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return token;
    }

    public String getVendorName() {
        // Default returned if the remote call throws RemoteException.
        String name = "oppo";
        try {
            ensureConnected();
            if (mSecurityService != null) {
                name = mSecurityService.getStatus();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return name;
    }
}
