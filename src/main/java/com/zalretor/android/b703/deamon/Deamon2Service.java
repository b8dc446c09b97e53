/*
 * Does the same job as Deamon1Service under its own name. It puts itself in the foreground in
 * onCreate and binds to DeamonService with BIND_AUTO_CREATE. On connection it reports itself by
 * calling notifyService("Deamon2Service"). Its own binder, Daemon2Binder, ignores every
 * notifyService call it receives.
 */
package com.zalretor.android.b703.deamon;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalretor.android.b703.aidl.IDeamonInterface;

public class Deamon2Service extends Service {

    /**
     * Stub handed out by onBind; incoming notifyService calls have no effect.
     */
    class Daemon2Binder extends IDeamonInterface.Stub {
        @Override
        public void notifyService(String serviceName) throws RemoteException {

        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        return new Daemon2Binder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The id passed with it is System.currentTimeMillis() divided by 10 and cast to int, so
        // only the low 32 bits of that quotient remain.
        Notification notification = new Notification();

        // 将service设置成一个前台进程
        startForeground((int) (System.currentTimeMillis() / 10), notification);
        Log.i("deamon", "+++++++++++++++ onCreate +++++++++++++++");

        // Runs after startForeground, so the bind is made while the service is already in the
        // foreground.
        bindDaemonService(Deamon2Service.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("deamon", "+++++++++++++++ onStartCommand +++++++++++++++");
        return super.onStartCommand(intent, flags, startId);
    }

    private void bindDaemonService(Context context){
        Intent intent = new Intent(context,DeamonService.class);
        // With BIND_AUTO_CREATE, DeamonService is started on demand and kept alive for as long as
        // this connection is bound.
        context.bindService(intent, new ServiceConnection() {

            IDeamonInterface remoteService;

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                remoteService = IDeamonInterface.Stub.asInterface(service);
                Log.e(",", "onServiceConnected "+name.flattenToShortString());
                try {
                    // Each successful connection makes DeamonService replace its checking thread
                    // with one that logs this name.
                    remoteService.notifyService("Deamon2Service");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // A disconnect is not handled; no rebind is attempted.
            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, android.content.Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("deamon", "+++++++++++++++ onDestroy +++++++++++++++");
    }



}
