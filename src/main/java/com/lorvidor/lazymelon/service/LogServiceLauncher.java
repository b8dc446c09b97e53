/*
 * Starts and stops log syncing for the app. On API 26 and later it binds to LogService, and once
 * connected it calls flushLogs to restart the upload timer. On older levels it starts the service
 * instead. If launching throws, it runs a TicketSyncTimer in this process on a single-thread
 * executor. stop undoes whichever path start took and clears the fallback fields.
 */
package com.lorvidor.lazymelon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log service launcher
 */

public class LogServiceLauncher implements ComponentLauncher {

    private static final String TAG = "c";

    /**
     * Created lazily and reused, so unbindService gets the same object that bindService used.
     */
    private ServiceConnection connection;
    /**
     * Set only by the in-process fallback in start.
     */
    private TicketSyncTimer syncTimer;
    private ExecutorService executor;

    @Override
    public void start(Context context) {
        try {
            Intent intent = new Intent(context, LogService.class);
            if (Build.VERSION.SDK_INT >= 26) {
                context.bindService(intent, getConnection(), Context.BIND_AUTO_CREATE);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Any launch failure turns on the in-process fallback; the service path is not
            // retried.
            e.printStackTrace();

            // Fall back to running the timer in-process
            syncTimer = new TicketSyncTimer();
            executor = Executors.newSingleThreadExecutor();
            // The timer's start runs on the executor's one thread rather than on the caller's
            // thread.
            executor.submit(() -> startSyncTimer());
        }
    }

    private void startSyncTimer() {
        syncTimer.start();
    }

    @Override
    public void stop(Context context) {
        // Mirrors start: unbind on API 26 and later, stopService below. Unbinding is skipped if no
        // connection was ever made.
        if (Build.VERSION.SDK_INT >= 26) {
            if (connection != null) {
                try {
                    context.unbindService(connection);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    e.printStackTrace();
                }
            }
        } else {
            context.stopService(new Intent(context, LogService.class));
        }

        try {
            if (syncTimer != null) {
                syncTimer.stop();
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        syncTimer = null;

        try {
            if (executor != null) {
                // shutdown accepts no new tasks but lets an already submitted start task finish.
                executor.shutdown();
            }
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        executor = null;
    }

    /**
     * Lazily creates the bind callback. On connect it turns the binder into an interface and calls
     * flushLogs, which restarts the service's timer. Failures are only logged.
     */
    @MainThread
    private ServiceConnection getConnection() {
        if (connection == null) {
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    if (service != null) {
                        try {
                            LogServiceInterface.LogServiceStub.asInterface(service).flushLogs();
                        } catch (Exception e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
        }
        return connection;
    }
}
