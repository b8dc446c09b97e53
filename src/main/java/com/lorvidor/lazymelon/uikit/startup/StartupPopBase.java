/*
 * Base for startup popups. show() is final and delegates to onShow, while the helpers read the
 * context held by the StartupPopManager singleton, move it to the next popup and log with the
 * class name in debug builds. Subclasses can register with the default EventBus and have to
 * unregister themselves.
 */
package com.lorvidor.lazymelon.uikit.startup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorvidor.lazymelon.uikit.UiKit;

import org.greenrobot.eventbus.EventBus;

public abstract class StartupPopBase implements StartupPop {

    private boolean finished;

    private boolean clearable = true;

    protected void registerEventBus () {
        EventBus.getDefault().register(this);
    }

    protected void unregisterEventBus () {
        // Checks registration first, so a call when not registered does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public final void show() {
        onShow();
    }

    protected abstract void onShow();

    @Override
    public boolean isClearable () {
        return clearable;
    }

    @Override
    public void onFinish() {
        this.finished = true;
    }

    /**
     * Shows the next popup only if one remains; the manager's index moves forward before show
     * runs.
     */
    protected void showNext () {
        StartupPopManager manager = StartupPopManager.getInstance();
        if (manager.hasNextPop()) {
            manager.advance().show();
        }
    }

    protected Context getContext () {
        return StartupPopManager.getInstance().getContext();
    }

    protected void log(String msg) {
        if (UiKit.isDebug()) {
            Log.d("StartupPopManager", "[" + getClass().getSimpleName() + "] " + msg);
        }
    }

    /**
     * True when no context is set, as after reset, or when the context is an Activity that is
     * finishing.
     */
    protected boolean isContextGone() {
        Context context = StartupPopManager.getInstance().getContext();
        return context == null
                || context instanceof Activity && ((Activity) context).isFinishing();
    }

    @Override
    public void release() {}
}
