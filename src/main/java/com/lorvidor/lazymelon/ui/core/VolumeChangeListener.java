/*
 * A single callback reporting a volume change for a group id with an isSuggest flag.
 */
package com.lorvidor.lazymelon.ui.core;

public interface VolumeChangeListener {

    void onVolumnChange(long groupId, boolean isSuggest);
}
