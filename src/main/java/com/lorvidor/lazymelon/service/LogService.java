/*
 * Hosts the pending-log upload timer inside a Service. On API levels below 26, each start command
 * recreates the timer. On newer levels, a bound client calls flushLogs through the binder, which
 * does the same restart. The timer field is shared by those paths and by onDestroy, which stops
 * the timer so it does not outlive the service.
 */
package com.lorvidor.lazymelon.service;

import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

/**
 * Syncs logs as a Service
 *
 * @see com.lorvidor.lazymelon.util.database.log.LogManager#getPending()
 * @see com.lorvidor.lazymelon.util.EventLogger#uploadPending(com.lorvidor.lazymelon.util.database.log.LogEntry)
 */

public class LogService extends BaseService {

    /**
     * Created in onCreate; onBind returns null until then.
     */
    private LogServiceBinder binder;
    /**
     * Holds at most one running timer; it is replaced on each restart and cleared on destroy.
     */
    private TicketSyncTimer syncTimer;

    @Override
    public void onCreate() {
        super.onCreate();

        binder = new LogServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the started path restarts the timer here; on API 26 and later the launcher binds
        // instead, and the restart arrives through flushLogs.
        if (Build.VERSION.SDK_INT < 26) {
            restartSyncTimer();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stops any existing timer before making a new one, so calling this repeatedly still leaves
     * only one timer running. Errors from stopping are printed and ignored, so a new timer always
     * starts.
     */
    void restartSyncTimer() {
        try {
            if (syncTimer != null) {
                syncTimer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        syncTimer = new TicketSyncTimer();
        syncTimer.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder != null ? binder.asBinder() : null;
    }

    @Override
    public void onDestroy() {
        try {
            if (syncTimer != null) {
                syncTimer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        syncTimer = null;
        super.onDestroy();
    }

    /**
     * Server side of the binder: a flushLogs call, whether local or from another process, restarts
     * the owning service's timer.
     */
    public static class LogServiceBinder extends LogServiceInterface.LogServiceStub {
        private LogService service;

        LogServiceBinder(LogService service) {
            this.service = service;
        }

        @Override
        public void flushLogs() throws RemoteException {
            service.restartSyncTimer();
        }
    }
}
