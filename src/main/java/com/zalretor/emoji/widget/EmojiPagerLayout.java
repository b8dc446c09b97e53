/*
 * Shows one tab's emoji grid and pages through the emoji detail endpoint. loadPage builds a
 * request from the tab and the paging fields, runs it on an IO thread and appends the result to
 * EmojiAdapter on the main thread. The fields loading, hasMore and pageIndex decide whether
 * another request may start. The retry views and the list's b() callback all call loadPage again
 * with currentTab. selectTab fills history tabs locally and otherwise starts the first server
 * page, while cancelLoading disposes any request in flight.
 */
package com.zalretor.emoji.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.emoji.ChatInputCallback;
import com.zalretor.emoji.adpater.EmojiAdapter;
import com.zalretor.emoji.data.EmojiApi;
import com.zalretor.emoji.data.EmojiData;
import com.zalretor.emoji.data.EmojiTab;
import com.zalretor.emoji.util.EmojiHistoryCache;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiPagerLayout extends RelativeLayout {
    private XRecyclerView recyclerView;
    private TextView emptyText;
    private RelativeLayout emptyLayout;
    private View rootView;
    private GridLayoutManager layoutManager;
    private EmojiAdapter adapter;
    /**
     * Created lazily and set to null on cancel, so a later request gets a fresh container rather
     * than an already disposed one that would dispose anything added to it at once.
     */
    private CompositeDisposable disposables;
    private View errorView;
    /**
     * Index of the last page loaded; -1 means none yet, so the first request asks for page 0, and
     * selectTab reads it to tell whether loading has started.
     */
    private int pageIndex = -1;
    private int pageSize = 20;
    private boolean loading = false;
    /**
     * Nothing in this class sets it back to true, so after the last page loadPage returns early
     * from then on.
     */
    private boolean hasMore = true;
    private EmojiTab currentTab;

    private void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    public boolean isEmpty() {
        if (null == adapter) {
            return true;
        }
        return adapter.getItemCount() <= 0;
    }

    public void cancelLoading() {
        if (null != disposables) {
            disposables.dispose();
            disposables = null;
        }
        loading = false;
    }

    public EmojiPagerLayout(Context context) {
        this(context, null);
    }

    public EmojiPagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = inflate(context, R.layout.layout_emoji_pager, this);
        emptyLayout = rootView.findViewById(R.id.rl_no_emoji);
        emptyLayout.setVisibility(GONE);
        emptyText = rootView.findViewById(R.id.tv_no_emoji);
        errorView = rootView.findViewById(R.id.comment_web_error);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(currentTab);
            }
        });
        emptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(currentTab);
            }
        });
        recyclerView = rootView.findViewById(R.id.rv_classify_room_list);
        layoutManager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 3.5dp on every side of each cell puts 7dp between neighbouring emojis and 3.5dp
                // at the outer edges.
                int space = DensityUtil.dip2px(getContext(), 3.5f);
                outRect.set(space, space, space, space);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EmojiAdapter();
        // Zero durations and no change animation make appended pages and item changes appear at
        // once.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
        // Pull refresh is off; the listener's b() callback requests the next page through
        // loadPage, and a() does nothing.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
                loadPage(currentTab);
            }
        });
        recyclerView.setFootView(View.inflate(getContext(), R.layout.foot_view, null), new com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack() {
            @Override
            public void onSetNoMore(View view, boolean isVisible) {
            }

            @Override
            public void a(View view) {

            }

            @Override
            public void b(View view) {

            }
        });
    }

    public void loadPage(EmojiTab tab) {
        // One request runs at a time, none after the last page, and null or unsupported tabs are
        // refused; these early returns change no view.
        if (loading) {
            return;
        }
        if (!hasMore) {
            return;
        }
        if (null == tab || !tab.isSupport()) {
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loading = true;
        currentTab = tab;
        JSONObject json = new JSONObject();
        try {
            json.put("tab_id", tab.getId());
            // Asks for the page after the last one loaded, for example page 2 once pages 0 and 1
            // have arrived.
            json.put("page_index", pageIndex + 1);
            json.put("page_size", pageSize);
            json.put("type", tab.getType());
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever keys were
            // added.
            e.printStackTrace();
        }
        Speedy.get().appendObservalApi(EmojiApi.class).
                getEmojiDetail(json.toString())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {

                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Registering the subscription lets cancelLoading dispose the request
                        // before its callbacks run.
                        addDisposable(disposable);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<RealRsp<EmojiData>>() {
            @Override
            public void accept(RealRsp<EmojiData> emojiResp) throws Exception {
                // A response without items leaves pageIndex unchanged, so the next call asks for
                // the same page again; any has_more value other than 1 ends paging.
                if (null != emojiResp && null != emojiResp.data && null != emojiResp.data.getItems()) {
                    adapter.appendEmojis(emojiResp.data.getItems(), tab);
                    pageIndex += 1;
                    if (emojiResp.data.getHas_more() != 1) {
                        hasMore = false;
                        recyclerView.setLoadingMoreEnabled(false);
                    }
                }
                recyclerView.a();
                loading = false;
                errorView.setVisibility(View.GONE);
                // The empty message shows only when the grid holds nothing at all, not when a
                // later page comes back empty.
                if (adapter.getItemCount() <= 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_emoji);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loading = false;
                recyclerView.a();
                // A failed later page keeps the emojis already shown and no error view appears;
                // only a failure with an empty grid shows one.
                if (adapter.getItemCount() <= 0) {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setGifAnim(boolean play) {
        if (!play) {
            recyclerView.a();
        }
        adapter.setGifAnimEnabled(play);
    }

    public void setInputImp(ChatInputCallback inputImp) {
        adapter.setEmojiClickListener(inputImp);
    }

    public void selectTab(EmojiTab tab) {
        // currentTab is set before the null check, so after selectTab(null) the retry views call
        // loadPage with null and it returns.
        currentTab = tab;
        if (null == tab) {
            return;
        }
        // type 3 is filled from the local history instead of the server
        if (tab.getType() == 3) {
            // History is read again on every selection, so changes to the cache since the last
            // visit show up; the paging fields are left alone.
            adapter.setEmojis(EmojiHistoryCache.getHistory(), tab);
            adapter.notifyDataSetChanged();
            if (adapter.getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_recent_emoji);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
            return;
        }

        // Server tabs load their first page only once; later pages come from the list's b()
        // callback or the retry views.
        if (pageIndex >= 0) {
            return;
        }

        loadPage(tab);
    }
}
