package com.lorvidor.lazymelon.square_ugc.music;

import com.lorvidor.lazymelon.chatgroup.Music;

import java.util.List;

/**
 * The lyric panel as its presenter drives it: song pages and search results (appended or replacing,
 * or an error), the pick history, the chosen song and the panel's shown state.
 */
public interface MusicPanelListView {

    boolean isShowing();

    void resetList();

    void onMusicListLoaded(List<Music> list, boolean append, boolean error);

    void onSearchResultLoaded(List<Music> list, boolean append, boolean error);

    void showHistory(List<Music> list, boolean error);

    void showKeyword(String keyword);

    void onMusicSelected(Music music);

    void onPanelShown(boolean shown);

    void onPanelHidden(boolean shown);

    void showMusicRecord(int currentPosition, String duration, Music music);
}
