/*
 * Declares an abstract lifecycle observer whose annotated methods the Android architecture
 * lifecycle library calls as a LifecycleOwner it is registered with moves through create, start,
 * resume, pause, stop and destroy, with each handler supplied by subclasses.
 */
package com.lorvidor.lazymelon.ui.core;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;

public abstract class BaseLifecyclePresenter implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public abstract void onCreate(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public abstract void onDestroy(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public abstract void onStart(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public abstract void onStop(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public abstract void onPause(LifecycleOwner owner);
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public abstract void onResume(LifecycleOwner owner);

    /**
     * ON_ANY matches every event, so onAny runs alongside each specific handler above.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    public abstract void onAny(LifecycleOwner owner);
}
