/*
 * Acts as an invisible relay for incoming launch intents. It shows no transition animation and
 * hands its work to UiThreadPool, which then posts the actual handling onto the main looper while
 * holding MainApplication.lock. The intent is first offered to DeepLinkHandler. If that handler
 * claims it, the activity simply finishes; otherwise the same intent is redirected to
 * SplashScreenActivity, flagged as coming from push.
 */
package com.lorvidor.lazymelon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.push2.DeepLinkHandler;
import com.lorvidor.lazymelon.util.PlaySourceHolder;

public class CallBackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Turning off the enter transition before super.onCreate keeps this pass-through screen
        // from visibly animating in.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        try {
            DebugLogger.logDebug("CallBackActivity onCreate");
            UiThreadPool.getInstance().execute(this::postHandleIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void postHandleIntent() {
        // The post can only happen once MainApplication.lock is free. The handling itself runs
        // later on the main looper, after the lock has been released.
        synchronized (MainApplication.lock) {
            new Handler(Looper.getMainLooper()).post(this::handleIntent);
        }
    }

    private void handleIntent() {
        if (DeepLinkHandler.handleDeepLink(getIntent(), this)) {
            overridePendingTransition(0, 0);
            finish();
        } else{
            Intent intent = getIntent();
            if (intent == null) {
                // A blank intent is the fallback, so the splash screen still starts even without a
                // launch intent.
                intent = new Intent();
            }
            String scheme = intent.getScheme();
            // Only intents with the lazyrp scheme mark the play source as H5 before the splash
            // screen starts.
            if ("lazyrp".equals(scheme)) {
                PlaySourceHolder.setSourceH5();
            }
            intent.putExtra("isFromPush",true);
            // The caller's intent is reused with its data and extras, and only its target class
            // changes. The splash screen therefore receives everything that was sent, plus
            // isFromPush.
            intent.setClass(this,SplashScreenActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

    }
}
