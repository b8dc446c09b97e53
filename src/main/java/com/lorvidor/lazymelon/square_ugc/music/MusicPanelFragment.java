package com.lorvidor.lazymelon.square_ugc.music;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.Music;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The lyric panel: the song list (paged, searchable, the recent picks first), the chosen song's
 * lyrics, and closing back to the chat (the MusicPanelView that opened it).
 */
public class MusicPanelFragment extends Fragment implements MusicPanelListView {

    private final MusicPanelPresenter presenter = new MusicPanelPresenter();
    private final List<Music> songs = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView lyricsView;
    private EditText searchView;
    private MusicPanelView funcFragment;

    public void setFuncFragment(MusicPanelView funcFragment) {
        this.funcFragment = funcFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_panel, container, false);
        lyricsView = view.findViewById(R.id.music_panel_lyrics);
        searchView = view.findViewById(R.id.music_panel_search);
        ListView listView = view.findViewById(R.id.music_panel_list);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, v, position, id) -> presenter.selectMusic(songs.get(position)));
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
                if (state == SCROLL_STATE_IDLE && v.getLastVisiblePosition() == songs.size() - 1) {
                    if (searchView.length() > 0) {
                        presenter.searchMusic(searchView.getText().toString());
                    } else {
                        presenter.loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                presenter.onKeywordChanged(s.toString());
            }
        });
        view.findViewById(R.id.music_panel_close).setOnClickListener(v -> close());
        presenter.attachView(this);
        presenter.reloadHistory();
        presenter.loadNextPage();
        Music music = getArguments() == null ? null : (Music) getArguments().getSerializable("music");
        if (music != null) {
            onMusicSelected(music);
        }
        presenter.notifyPanelShown();
        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    private void close() {
        presenter.notifyPanelHidden();
        if (funcFragment != null) {
            funcFragment.hideLyricPanel();
        }
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void show(List<Music> list, boolean append, boolean error) {
        if (error) {
            Toaster.show(getContext(), getString(R.string.music_panel_load_error));
            return;
        }
        if (!append) {
            songs.clear();
            adapter.clear();
        }
        if (list != null) {
            for (Music music : list) {
                songs.add(music);
                adapter.add(music.getName());
            }
        }
    }

    @Override
    public boolean isShowing() {
        return isAdded() && presenter.getPanelShown();
    }

    @Override
    public void resetList() {
        show(null, false, false);
    }

    @Override
    public void onMusicListLoaded(List<Music> list, boolean append, boolean error) {
        // resetList cleared the list when paging restarted; the recent picks stay at its top.
        show(list, true, error);
    }

    @Override
    public void onSearchResultLoaded(List<Music> list, boolean append, boolean error) {
        show(list, append, error);
    }

    @Override
    public void showHistory(List<Music> list, boolean error) {
        show(list, true, error);
    }

    @Override
    public void showKeyword(String keyword) {
        if (keyword.isEmpty()) {
            // after onKeywordChanged has dropped the search's requests (it does so once this returns)
            searchView.post(presenter::refreshMusicPage);
        }
    }

    @Override
    public void onMusicSelected(Music music) {
        lyricsView.setText(music.getLyrics());
    }

    @Override
    public void onPanelShown(boolean shown) {
        presenter.setPanelShown(true);
    }

    @Override
    public void onPanelHidden(boolean shown) {
        presenter.setPanelShown(false);
    }

    @Override
    public void showMusicRecord(int currentPosition, String duration, Music music) {
        if (funcFragment != null) {
            funcFragment.onMusicRecord(currentPosition, duration, music);
        }
        close();
    }
}
