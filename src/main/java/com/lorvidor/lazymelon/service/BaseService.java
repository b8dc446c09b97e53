/*
 * Abstract Service base: its onCreate runs the platform's own setup first, so subclasses must call
 * super before their own setup.
 */
package com.lorvidor.lazymelon.service;

import android.app.Service;
import android.os.Build;

/**
 * Base Service
 */

public abstract class BaseService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();

        int sdkInt = Build.VERSION.SDK_INT;
    }
}
