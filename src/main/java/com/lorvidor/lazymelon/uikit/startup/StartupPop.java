/*
 * One popup in the startup sequence that StartupPopManager shows, finishes, clears and releases.
 */
package com.lorvidor.lazymelon.uikit.startup;

public interface StartupPop {

    void show();

    void release();

    boolean isClearable();

    void onFinish();
}
