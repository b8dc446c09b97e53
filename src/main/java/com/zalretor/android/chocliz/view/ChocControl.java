package com.zalretor.android.chocliz.view;

import com.zalretor.android.chocliz.repo.data.model.Chocliz;

/**
 * Which bullet comment is playing: the item, its list position (-1 before any play), the
 * player position and the second the current listen started from.
 */
public class ChocControl {
    public Chocliz playingChocliz;
    public int playingPosition = -1;
    public int playingCurrentPosition;
    public int playingCurrentStartPosition;

    public void reset() {
        playingChocliz = null;
        playingPosition = -1;
        playingCurrentPosition = 0;
        playingCurrentStartPosition = 0;
    }
}
