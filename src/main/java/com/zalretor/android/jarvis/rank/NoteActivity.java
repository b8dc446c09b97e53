/*
 * Shows the idiom list fetched with the current token in a vertical RecyclerView, loaded once when
 * the screen is created. onCreate wires the views first, then asks RankApi for page 0 with the
 * token from TicketManager. The request runs on the io scheduler and its result is handled on the
 * main thread. A null or empty list reveals ll_empty; otherwise NoteAdapter receives the entries.
 * The subscription is kept in mNoteDisposable so onDestroy can cancel it.
 */
package com.zalretor.android.jarvis.rank;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.base.BaseActivity;
import com.zalretor.android.jarvis.section.room.PhraseHolder;
import com.zalretor.android.lib.jarvis.api.IdiomBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NoteActivity extends BaseActivity {
    private RecyclerView rvNote;
    private ImageView mIvRankBack;
    private NoteAdapter adapter;
    /**
     * Set in onCreate and disposed in onDestroy, so a response that arrives after the activity is
     * gone never reaches its views.
     */
    private Disposable mNoteDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);
        // initView must run before the request, since the success callback uses adapter.
        initView();
        String fetchToken = TicketManager.get().fetchToken().getToken();
        mNoteDisposable = Speedy.get().appendObservalApi(RankApi.class).fetchDragonNote(fetchToken,0).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DragonNote>() {
            @Override
            public void accept(DragonNote dragonNote) throws Exception {
                List<IdiomBean> idioms = dragonNote.getIdioms();
                if (idioms == null || idioms.isEmpty()) {
                    // Only the visibility of ll_empty is switched; the RecyclerView is left as it
                    // is.
                    findViewById(R.id.ll_empty).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_empty).setVisibility(View.GONE);
                    adapter.setData(idioms);
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors are only printed, so ll_empty keeps the visibility set in the layout.
                throwable.printStackTrace();

            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mNoteDisposable != null) {
            mNoteDisposable.dispose();
        }
        super.onDestroy();
    }

    private void initView() {
        rvNote = findViewById(R.id.rv_note);
        mIvRankBack = findViewById(R.id.iv_rank_back);
        rvNote.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NoteAdapter();
        rvNote.setAdapter(adapter);
        mIvRankBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Static, so it holds no reference to the activity; it owns its own list and copies entries in
     * through setData.
     */
    private static class NoteAdapter extends RecyclerView.Adapter {
        List<IdiomBean> ranks;

        private NoteAdapter() {
            ranks = new ArrayList<>();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            PhraseHolder phraseHolder = new PhraseHolder(View.inflate(parent.getContext(), R.layout
                    .dragon_bean, null));
            return phraseHolder;
        }

        /**
         * The three flags tell PhraseHolder whether this row is the first, the last or the only
         * one; with two items, position 0 gets true, false, false and position 1 gets false, true,
         * false.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int
                position) {
            ((PhraseHolder) holder).initData(ranks.get(position), position == 0, position ==
                    ranks.size() - 1, ranks.size() == 1);
        }

        @Override
        public int getItemCount() {
            return ranks.size();
        }

        /**
         * Replaces the whole list and redraws every row; the entries are copied in, so later
         * changes to the caller's list need another call.
         */
        public void setData(List<IdiomBean> idioms) {
            ranks.clear();
            ranks.addAll(idioms);
            notifyDataSetChanged();
        }
    }
}
