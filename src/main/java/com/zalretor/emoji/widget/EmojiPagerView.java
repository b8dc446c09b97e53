/*
 * Tab strip and pager for the emoji panel. loadTabs fetches the tab list on an IO thread, keeps
 * supported tabs and hands them to setData on the main thread. setData fills the pager adapter and
 * the TabLayout and selects the first tab. Selecting a page turns GIF animation on for it and
 * refreshes it through EmojiPagerAdapter. The error and empty views retry loadTabs, and release
 * clears the adapter's pages and disposes pending requests.
 */
package com.zalretor.emoji.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.emoji.ChatInputCallback;
import com.zalretor.emoji.adpater.EmojiPagerAdapter;
import com.zalretor.emoji.data.EmojiApi;
import com.zalretor.emoji.data.EmojiTab;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmojiPagerView extends RelativeLayout {
    private View rootView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EmojiPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private View errorView;
    private RelativeLayout emptyLayout;
    /**
     * Created lazily in addDisposable and dropped in release, so a later loadTabs registers with a
     * fresh container.
     */
    private CompositeDisposable disposables;
    private ChatInputCallback inputListener;

    private void addDisposable(Disposable disposable) {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        disposables.add(disposable);
    }

    /**
     * Both steps are guarded, so release with nothing loaded, or called twice, does nothing more.
     */
    public void release() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshAll();
        }
        if (null != disposables) {
            disposables.dispose();
            disposables = null;
        }
    }

    public EmojiPagerView(Context context) {
        this(context, null);
    }

    public EmojiPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmojiPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        rootView = inflate(context, R.layout.layout_emoji_view, this);
        errorView = rootView.findViewById(R.id.comment_web_error);
        errorView.setVisibility(View.GONE);
        tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        viewPager = rootView.findViewById(R.id.vp);
        pagerAdapter = new EmojiPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one created, so moving to a neighbour does
        // not rebuild its grid.
        viewPager.setOffscreenPageLimit(1);

        tabLayout.setupWithViewPager(viewPager);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTabs();
            }
        });
        emptyLayout = rootView.findViewById(R.id.rl_no_emoji);
        emptyLayout.setVisibility(GONE);
        emptyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTabs();
            }
        });
    }

    public void setData(final List<EmojiTab> tabs) {
        if (null == tabs) {
            return;
        }
        pagerAdapter.setTabs(tabs);
        // Existing tabs are removed first so repeated setData calls do not pile up duplicate
        // titles.
        tabLayout.removeAllTabs();
        for (int i = 0; i < tabs.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(tabs.get(i).getTab_name());
            tabLayout.addTab(tab);
        }
        // The old listener holds the previous tabs list, so it is removed before one bound to this
        // list is added; otherwise each call would stack another listener.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside the list this call captured are ignored: with three tabs set,
                // position 3 is skipped.
                if (position < 0 || position >= tabs.size()) {
                    return;
                }
                pagerAdapter.setPageGifAnim(true, position);
                pagerAdapter.refreshPage(tabs.get(position), position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter.notifyDataSetChanged();
        // Guarded because getTabAt(0) returns null when an empty list was set.
        if (tabLayout.getTabCount() > 0) {
            tabLayout.getTabAt(0).select();
        }
    }

    public void loadTabs() {
        errorView.setVisibility(View.GONE);
        emptyLayout.setVisibility(GONE);
        // The data field carries the text of an empty JSON object.
        JSONObject json = new JSONObject();
        Observable<RealRsp<List<EmojiTab>>> observable = Speedy.get().appendObservalApi(EmojiApi.class).getEmojiTab(json.toString());
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        addDisposable(disposable);
                    }
                }).subscribe(new Consumer<RealRsp<List<EmojiTab>>>() {
            @Override
            public void accept(RealRsp<List<EmojiTab>> listResp) throws Exception {
                // A null response leaves both state views hidden as set at the start of this call.
                if (null == listResp) {
                    return;
                }
                List<EmojiTab> support = new ArrayList<>();
                // Null entries and tabs whose isSupport is false are dropped; if none remain, the
                // empty view shows and the current pager content stays as it was.
                if (null != listResp.data) {
                    for (EmojiTab tab : listResp.data) {
                        if (null == tab || !tab.isSupport()) {
                            continue;
                        }
                        support.add(tab);
                    }
                }
                if (support.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    setData(support);
                }
                errorView.setVisibility(View.GONE);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Only the error view is shown on failure, and any tabs already set stay in place.
                emptyLayout.setVisibility(GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }


    public void setInputImp(ChatInputCallback inputImp) {
        inputListener = inputImp;
        pagerAdapter.setInputListener(inputImp);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Sets GIF animation for an explicit page position, while setGifAnim uses the selected tab.
     */
    public void updateGifAnim(boolean update, int position) {
        pagerAdapter.setPageGifAnim(update, position);
    }

    public void setGifAnim(boolean update) {
        // Skipped when there are no tabs, so there is no selected position to pass.
        if (tabLayout.getTabCount() > 0) {
            pagerAdapter.setPageGifAnim(update, tabLayout.getSelectedTabPosition());
        }
    }

    public void setTabIndicatorColor(int color) {
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    public void setTabTextColors(int normal, int select) {
        tabLayout.setTabTextColors(normal, select);
    }
}
