package com.zalretor.android.b703.bind;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalretor.android.b703.aidl.IDeamonInterface;
import com.zalretor.android.b703.deamon.Deamon1Service;
import com.zalretor.android.b703.deamon.Deamon2Service;
import com.zalretor.android.b703.deamon.DeamonService;

/**
 * Binds three daemon services with BIND_AUTO_CREATE. Each is created if needed and kept running
 * while the binding lasts.
 */
public final class DaemonBinder {
    public static void bindDaemonServices(final Context context) {
        // Each connection keeps its proxy only in its own field. Nothing here unbinds, so the
        // bindings last as long as the context.
        ServiceConnection deamonConnection = new ServiceConnection() {
            IDeamonInterface deamonInterface;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                deamonInterface = IDeamonInterface.Stub.asInterface(service);
                // Logged at error level under the tag ",".
                Log.e(",", "onServiceConnected " + name.flattenToShortString());
                try {
                    // Only this first connection notifies its service, naming Deamon2Service. A
                    // RemoteException is printed and the binding is kept.
                    deamonInterface.notifyService("Deamon2Service");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(context, DeamonService.class);
        // bindService returns at once. The callbacks run later, so the three services may connect
        // in any order.
        context.bindService(intent, deamonConnection, Context.BIND_AUTO_CREATE);

        // Same as the first connection, but it sends nothing on connect.
        ServiceConnection deamon1Connection = new ServiceConnection() {
            IDeamonInterface deamonInterface;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                deamonInterface = IDeamonInterface.Stub.asInterface(service);
                Log.e(",", "onServiceConnected " + name.flattenToShortString());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent deamon1Intent = new Intent(context, Deamon1Service.class);
        context.bindService(deamon1Intent, deamon1Connection, Context.BIND_AUTO_CREATE);

        ServiceConnection deamon2Connection = new ServiceConnection() {
            IDeamonInterface deamonInterface;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                deamonInterface = IDeamonInterface.Stub.asInterface(service);
                Log.e(",", "onServiceConnected " + name.flattenToShortString());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent deamon2Intent = new Intent(context, Deamon2Service.class);
        context.bindService(deamon2Intent, deamon2Connection, Context.BIND_AUTO_CREATE);
    }
}
