package com.lorvidor.lazymelon.seele;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalretor.comment.base.TaskWork;

public class PullService extends Service {

    private static final String TAG = "PullService";

    private static TaskWork worker = new TaskWork();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        worker.submit(() -> pullModules());
    }


    private void pullModules() {
        SeeleDownloader.getInstance(getApplicationContext()).requestModuleInfo();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }
}
