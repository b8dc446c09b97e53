/*
 * Runs as a foreground service that Deamon1Service and Deamon2Service bind to. On creation it
 * passes itself to DaemonBinder.bindDaemonServices. Each notifyService call from a client builds a
 * new checking thread that logs the caller's name, then interrupts the earlier thread held in
 * mCheckThread and stores the new one. Both the binder call that replaces mCheckThread and
 * onDestroy, which clears it, lock on the service instance.
 */
package com.zalretor.android.b703.deamon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalretor.android.b703.aidl.IDeamonInterface;
import com.zalretor.android.b703.bind.DaemonBinder;

/**
 * 1：该服务设置成前台进程。
 * 2：定义了一个服务内部类继承Aidl.stub，重写Binder方法。
 */
public class DeamonService extends Service {


    class DaemonServiceBinder extends IDeamonInterface.Stub {

        @Override
        public void notifyService(final String serviceName) throws RemoteException {
            // Each call starts a new thread and stops the previous one. A non-null name keeps its
            // loop logging every 200 ms until the thread is interrupted.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (serviceName!=null && !Thread.currentThread().isInterrupted()){
                        Log.e(",","checkout ...."+serviceName);
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // The return matters: sleep clears the interrupt flag when it throws,
                            // so without it the while test would see no interrupt and keep
                            // looping.
                            return;
                        }
                    }
                }
            });
            // As a daemon thread it does not keep the JVM alive on its own.
            thread.setDaemon(true);
            // This is the same monitor that onDestroy takes with synchronized(this), so replacing
            // and clearing mCheckThread cannot interleave.
            synchronized (DeamonService.this) {
                if (mCheckThread != null) {
                    mCheckThread.interrupt();
                }
                mCheckThread = thread;
            }
            // The thread is started after the lock is released; the only thing it reads is
            // serviceName.
            thread.start();
        }
    }

    /**
     * Holds the checker from the latest notifyService call; it is null before the first call and
     * after onDestroy.
     */
    private Thread mCheckThread;


    @Override
    public IBinder onBind(Intent intent) {
        return new DaemonServiceBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Notification notification = new Notification();
        // 将Service设置成前台进程
        startForeground((int) (System.currentTimeMillis() / 10), notification);
        Log.i("deamon", "+++++++++++++++ onCreate +++++++++++++++");

        DaemonBinder.bindDaemonServices(DeamonService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("deamon", "+++++++++++++++ onStartCommand +++++++++++++++");
        return super.onStartCommand(intent, flags, startId);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("deamon", "+++++++++++++++ onDestroy +++++++++++++++");
        // Interrupting ends the checker's loop, either at the next isInterrupted test or inside
        // sleep.
        synchronized (this) {
            if (mCheckThread != null) {
                mCheckThread.interrupt();
                mCheckThread = null;
            }
        }

    }
}
