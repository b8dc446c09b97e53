/*
 * Shows a leaderboard fetched once in onCreate: the first three players go to three RankTopView
 * widgets, and everyone from fourth place on goes to a RecyclerView. initView binds the back
 * button and the three top views. onCreate then sets up the list, its divider and RankAdapter
 * before sending the request, so both targets exist when the result arrives on the main thread.
 * The subscription is disposed in onDestroy.
 */
package com.zalretor.android.jarvis.rank;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.jarvis.account.domain.model.PlayerInfo;
import com.zalretor.android.jarvis.base.BaseActivity;
import com.zalretor.android.jarvis.widget.RankTopView;
import com.zalretor.android.lib.jarvis.MainApplication;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RankActivity extends BaseActivity {
    private RecyclerView rvRank;
    private RankAdapter adapter;
    /**
     * initView fills slots 0 to 2 from rank0, rank1 and rank2; all three must be set before a
     * response is handled.
     */
    private RankTopView[] ranks = new RankTopView[3];
    private ImageView mIvRankBack;
    private Disposable rankDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        initView();

        rvRank = findViewById(R.id.rv_rank);
        rvRank.setLayoutManager(new LinearLayoutManager(this));
        // 设置item下划线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration
                .VERTICAL) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only a bottom gap is reserved under each row, about half a dp rounded to whole
                // pixels: density 2.0 gives (int)(1.0 + 0.5) = 1 pixel, and density 3.0 gives
                // (int)(1.5 + 0.5) = 2.
                outRect.set(0, 0, 0, (int) (MainApplication.getApp().getResources().getDisplayMetrics()
                        .density * 0.5f + 0.5f));
            }
        };
        rvRank.addItemDecoration(dividerItemDecoration);
        adapter = new RankAdapter();
        rvRank.setAdapter(adapter);

        // The request runs on the io scheduler and the callback runs on the main thread, where
        // views may be touched.
        rankDisposable = Speedy.get().appendObservalApi(RankApi.class).fetchRank(2).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Rank>() {
            @Override
            public void accept(Rank rank) throws Exception {
                List<PlayerInfo> rankLists = rank.getTopN();
                // 取前三名数据
                for (int j = 0; j < 3; j++) {
                    // Each index is guarded on its own, so a list with only two players still
                    // fills ranks[0] and ranks[1], and only ranks[2] is skipped with a printed
                    // exception.
                    try {
                        ranks[j].setData(rankLists.get(j), j);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // 动态list榜单
                if (rankLists.size() > 3) {
                    // subList(3, size) starts at the fourth player: with 10 players the adapter
                    // gets indices 3 to 9, seven rows, which RankHolder labels 4 to 10. With three
                    // or fewer players, the adapter keeps what it already held, which is empty on
                    // first load.
                    adapter.setData(rankLists.subList(3, rankLists.size()));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (rankDisposable != null) {
            rankDisposable.dispose();
        }
        super.onDestroy();
    }

    private void initView() {
        mIvRankBack = findViewById(R.id.iv_rank_back);
        ranks[0] = findViewById(R.id.rank0);
        ranks[1] = findViewById(R.id.rank1);
        ranks[2] = findViewById(R.id.rank2);
        mIvRankBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Keeps its own copy of the players below the top three; setData clears and refills it, so the
     * subList view passed in is not retained.
     */
    private static class RankAdapter extends RecyclerView.Adapter {
        List<PlayerInfo> ranks;

        private RankAdapter() {
            ranks = new ArrayList<>();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RankHolder rankHolder = new RankHolder(View.inflate(parent.getContext(), R.layout
                    .rank_holder, null));
            return rankHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((RankHolder) holder).initData(ranks.get(position), position);
        }

        @Override
        public int getItemCount() {
            return ranks.size();
        }

        public void setData(List<PlayerInfo> rankLists) {
            ranks.clear();
            ranks.addAll(rankLists);
            notifyDataSetChanged();
        }
    }
}
