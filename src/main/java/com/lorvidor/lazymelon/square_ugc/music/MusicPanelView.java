/*
 * Receives a position, duration and Music, and hides its lyric panel on request.
 */
package com.lorvidor.lazymelon.square_ugc.music;

import com.lorvidor.lazymelon.chatgroup.Music;

public interface MusicPanelView {

    void onMusicRecord(int currentPosition, String duration, Music music);
    void hideLyricPanel();

}
