package com.lorvidor.lazymelon.debug;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;

/**
 * Shows a small overlay with the build's debug info over the app while the main screen is in
 * front (intent extra "action": "show" or "hide").
 */
public class DebugService extends Service {

    private TextView infoView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getStringExtra("action");
        if ("show".equals(action)) {
            show();
        } else if ("hide".equals(action)) {
            hide();
        }
        return START_NOT_STICKY;
    }

    private void show() {
        if (infoView != null) {
            return;
        }
        MainApplication app = MainApplication.getInstance();
        infoView = new TextView(this);
        infoView.setTextColor(Color.RED);
        infoView.setText(app.getVersionName() + " " + app.getChannelName() + "\n" + app.getUdid2());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(infoView, params);
    }

    private void hide() {
        if (infoView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(infoView);
            infoView = null;
        }
    }

    @Override
    public void onDestroy() {
        hide();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
