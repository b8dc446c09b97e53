package com.lorvidor.lazymelon.seele;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.zalretor.comment.base.TaskWork;

public class InstallService extends Service {
    private static final String TAG = "InstallService";

    private static TaskWork worker = new TaskWork();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
        worker.submit(() -> installModules());
    }

    private void installModules() {
        SeeleInstaller.getInstance().init(getApplicationContext());
        SeeleInstaller.getInstance().installDefaultModule();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
