package com.lorvidor.lazymelon.ui.core;

/**
 * User visibility, reported apart from lifecycle events; from tags the trigger.
 */
public interface LifecycleVisibility {

    /**
     * visible for user
     */
    void lifecycleShow(String from);

    /**
     * invisible for user
     */
    void lifecycleHide(String from);
}
