/*
 * Lets a component expose the LifecycleVisibility that receives its show and hide calls.
 */
package com.lorvidor.lazymelon.ui.core;

public interface LifecycleObserverProvider { LifecycleVisibility getLifecycleObserver(); }
