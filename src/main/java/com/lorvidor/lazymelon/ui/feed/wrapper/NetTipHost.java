/*
 * Supplies the Activity and the playback pause and resume hooks that NetTipController drives.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.app.Activity;

public interface NetTipHost {

    Activity getHostActivity();

    void pausePlayback();

    void resumePlayback();
}
