/*
 * Drives a vertically paged RecyclerView in which each page is one FeedColumn from a shared
 * FeedColumnList. It follows page and scroll callbacks, binds the holder of the page that comes to
 * rest so it starts playback, reports first shows of videos, and inserts or scrolls to columns
 * when a category is picked. bindRecyclerView must run before the other methods, since it sets up
 * the logger, category manager, layout manager and adapter they use. Binding can start from the
 * smooth-scroll callback, the idle scroll state or a page change; targetPosition, smoothScrolling,
 * pendingLoad and lastIdlePosition keep these from binding the same page twice.
 */
package com.lorvidor.lazymelon.libs.feed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.activity.MainFeedActivity;
import com.lorvidor.lazymelon.commonlib.DebugLogger;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.mvp.home.HomeFeedPresenter;
import com.lorvidor.lazymelon.mvp.home.HomeView;
import com.lorvidor.lazymelon.param.CategoryData;
import com.lorvidor.lazymelon.param.log.BarHomeEnter;
import com.lorvidor.lazymelon.param.log.BarLayerCloseEvent;
import com.lorvidor.lazymelon.param.log.ClientShow;
import com.lorvidor.lazymelon.param.log.SwitchBarEvent;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.AudioTipTracker;
import com.lorvidor.lazymelon.util.CategoryManager;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.PlaySourceTracker;
import com.lorvidor.lazymelon.utilView.BarChooseDialog;
import com.lorvidor.lazymelon.utilView.MyViewPager;
import com.lorvidor.lazymelon.view.RecyclerViewPager;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.core.eventbus.OnPageColumnChangEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedViewController {
    public BarChooseDialog categoryDialog;
    private MainFeedActivity activity;
    public FeedRecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    private FeedColumnList columnList;
    EventLogger eventBusHelper;
    int previousPage;
    int currentPage;
    FeedColumnCategoryViewHolder currentHolder;
    private HomeFeedPresenter<HomeView> presenter;
    CategoryManager categoryManager;
    /**
     * Starts negative so that it matches no adapter position until the first idle or smooth-scroll
     * callback sets it.
     */
    int lastIdlePosition = -4;
    Pip pip;
    private FeedViewColumnAdapter columnAdapter;
    /**
     * When scrolling comes to rest on a page other than targetPosition, this rebinds that page,
     * unless a smooth scroll has already bound the same page, as recorded in lastIdlePosition.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            Log.d(logTag, "onScrollStateChanged " + newState);
            // The activity is told of every state change, not only idle ones.
            activity.scheduleStartPull(newState);
            super.onScrollStateChanged(view, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                    targetPosition != recyclerView.getCurrentPosition()) {
                DebugLogger.logDebug("onScrollStateChanged, position = " + recyclerView.getCurrentPosition());
                if (!(smoothScrolling && recyclerView.getCurrentPosition() == lastIdlePosition)) {
                    // -2 is only a negative marker; updateColumnView replaces any negative value
                    // with the recycler's current position.
                    updateColumnView(-2);
                }
            }
            // Resting ends any smooth scroll and pending insert, so the next onSmooth callback may
            // bind again.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                smoothScrolling = false;
                pendingLoad = false;
                lastIdlePosition = recyclerView.getCurrentPosition();
                DebugLogger.logDebug("onScrollStateChanged SCROLL_STATE_IDLE: " + recyclerView.getCurrentPosition());

            }
            // While settling, the shared EMConstant last-update time is refreshed and
            // syncInProgress is cleared.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                EMConstant.lastUpdateTime = System.currentTimeMillis();

                EMConstant.syncInProgress = false;
            }

            // Set after the idle rebind above, so during that rebind it still holds the position
            // seen at the previous state change; resolveVideoPlaySource compares that old value
            // with the new page to choose Up or Down.
            lastScrollPosition = recyclerView.getCurrentPosition();

            Log.d(logTag, "scroll column column id = " + lastScrollPosition);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Every vertical delta is passed to the activity, including zero and negative ones.
            activity.openUserProfile(dy);
            Log.d(logTag, "onScrollStateChanged " + dx + " " + dy);
        }
    };
    /**
     * Handles a category picked in the dialog: it selects that category, then reports bar_select
     * with the current video's own category as category_id and the picked one as category_id_to.
     */
    private MainFeedActivity.ValueCallback2 barSelectListener = new MainFeedActivity.ValueCallback2() {
        @Override
        public void onValue(Object value) {
            categoryDialog.dismiss();
            CategoryData newCategory = (CategoryData) value;
            selectCategory(newCategory.getCategoryId());

            VideoData currentVideo = currentHolder.getCurrentVideo();
            if (currentVideo != null && newCategory != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("vid", currentVideo.getVid());
                params.put("category_id", currentVideo.getCategoryId());
                params.put("category_id_to", newCategory.getCategoryId());
                params.put("extra", currentVideo.getExtra());
                LogReporter.getInstance().reportEvent(activity, "bar_select", "mybar", params);
            }

        }
    };
    /**
     * Both flags are set together by markBarSelect; barSelected is consumed by
     * resolveVideoPlaySource and fromBarSelect by reportShowAt.
     */
    boolean barSelected = false;
    boolean fromBarSelect = false;
    /**
     * Records the old and new pages and ignores any page past the last column. It reports a show
     * on forward moves and rebinds when nothing is bound yet or when the bound holder belongs to
     * another index. It then posts a page-change event.
     */
    private RecyclerViewPager.OnPageChangedListener pageChangeListener = new RecyclerViewPager.OnPageChangedListener() {
        @Override
        public void onPageChanged(final RecyclerViewPager view, final int oldPosition, int newPosition) {
            Log.d(logTag, "req column old=" + oldPosition + " | new=" + newPosition);
            previousPage = oldPosition;
            currentPage = newPosition;
            if (newPosition >= columnList.getColumnCount()) {
                return;
            }
            DebugLogger.logDebug("OnPageChanged : " + currentPage);
            // Only forward moves report a show; moving back to an earlier column reports nothing.
            if (oldPosition < newPosition) {
                reportShowAt(newPosition);
            } else if (oldPosition <= newPosition && newPosition == columnList.getColumnCount()) {
                if (columnList.isEnabled()) {
                    Toaster.show(activity, activity.getString(R.string.feed_no_more_info));
                }
            }

            // For example, with no holder bound yet, the first page change binds the current page;
            // and with old and new both 2 while the bound holder's categoryIndex is 1, page 2 is
            // rebound.
            if (currentHolder == null || (oldPosition == newPosition && newPosition != currentHolder.categoryIndex)) {
                EMConstant.lastUpdateTime = System.currentTimeMillis();
                reportFirstShow();
                updateColumnView(-3);
            }

            // A repeated callback for the same page above 0 tells the presenter about that page
            // again.
            if (oldPosition == newPosition && newPosition > 0) {
                presenter.onFeedScrolled(newPosition);
            }
            // Posted on every page change that passes the range check, always carrying an empty
            // bundle.
            Bundle bundle = new Bundle();
            EventBus.getDefault().post(new OnPageColumnChangEvent(bundle));
        }
    };
    /**
     * Ensures the VIDEO_TOP_TIP_INDEX preference is written only once, at the first bind of a page
     * above 0.
     */
    boolean firstUpdate = true;
    /**
     * Set by the onSmooth callback and cleared at idle, so the idle handler can tell a bind the
     * smooth scroll already did.
     */
    private boolean smoothScrolling;
    /**
     * Set by the insert, append and select paths and cleared at idle; while set, onSmooth does not
     * bind, so a scroll caused by a data change is bound only once it rests.
     */
    private boolean pendingLoad;
    private int lastScrollPosition = 0;
    private long lastUpdateTime = 0;

    public FeedViewController(MainFeedActivity activity, FeedColumnList data, HomeFeedPresenter<HomeView> presenter) {
        this.activity = activity;
        columnList = data;
        this.presenter = presenter;
        // The client is taken from the application when the controller is built, before any view
        // is bound.
        pip = MainApplication.getInstance().getPipClient();
    }

    String logTag = "FeedViewController";
    /**
     * The page last chosen by updateColumnView; onSmooth and the idle handler skip pages equal to
     * it.
     */
    private int targetPosition = -1;

    /**
     * Must run before the other methods, because it creates the logger, category manager, layout
     * manager and adapter that they use.
     */
    public void bindRecyclerView(FeedRecyclerView recyclerView) {
        initCategoryManager();
        initEventBus();
        this.recyclerView = recyclerView;
        recyclerView.setSmooth(new RecyclerViewPager.SmoothListener() {
            @Override
            public void onSmooth(RecyclerViewPager viewPager, int position) {

                // Skips pages already targeted, and any smooth scroll that follows an insert or
                // selection while pendingLoad is set.
                if (targetPosition == position || pendingLoad) {
                    return;
                }
                smoothScrolling = true;
                updateColumnView(position);
                // Recorded so that the idle state reached at the end of this smooth scroll does
                // not bind the same page a second time.
                lastIdlePosition = position;
                DebugLogger.logDebug("smoothToPosition: " + position);
            }
        });


        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Clearing first keeps a repeated bind from adding scrollListener twice.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnPageChangedListener(pageChangeListener);
        columnAdapter = new FeedViewColumnAdapter(activity, columnList, this);
        recyclerView.setAdapter(columnAdapter);
    }

    public void setScrolled(boolean scolled) {
        recyclerView.setIsScrolled(scolled);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Runs on UiThreadPool and reads the current video of column index. Each vid is reported at
     * most once, as tracked by AudioTipTracker. The source is Push first, then barselect if a
     * category pick led here, else Down. The list source is collected when index is the selected
     * column.
     */
    private void reportShowAt(final int index) {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoData data = columnList.getVideo(index);
                if (data == null) {
                    return;
                }
                long vid = data.getVid();
                //if vid exist, not report event
                if (!AudioTipTracker.getInstance().contains(vid)) {
                    AudioTipTracker.getInstance().add(vid);

                    EMConstant.ClientShowFrom source = EMConstant.ClientShowFrom.Down;
                    if (data.getIsPush()) {
                        source = EMConstant.ClientShowFrom.Push;
                    } else if (fromBarSelect) {
                        source = EMConstant.ClientShowFrom.barselect;
                    }
                    // Cleared only after a report is made, so just the first newly shown video
                    // after a bar select is tagged with it.
                    fromBarSelect = false;
                    eventBusHelper.logEvent(
                            new ClientShow(data, source,
                                    (columnList.getSelectedIndex() == index ?
                                            EMConstant.PlayListSource.collected :
                                            EMConstant.PlayListSource.normal)
                            ));


                }
            }
        });
    }

    /**
     * Same once-per-vid report as reportShowAt, but always for column 0, with Default in place of
     * Down and no bar-select case.
     */
    private void reportFirstShow() {
        UiThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoData data = columnList.getVideo(0);
                if (data == null) {
                    return;
                }
                long vid = data.getVid();

                if (!AudioTipTracker.getInstance().contains(vid)) {
                    AudioTipTracker.getInstance().add(vid);
                    eventBusHelper.logEvent(new ClientShow(data, data.getIsPush() ? EMConstant.ClientShowFrom.Push :
                            EMConstant.ClientShowFrom.Default, (columnList.getSelectedIndex() == 0 ? EMConstant.PlayListSource.collected : EMConstant.PlayListSource.normal)));
                }
            }
        });
    }

    /**
     * bind the column at the given position; a negative position means the current one
     */
    private void updateColumnView(int newPosition) {
        DebugLogger.logDebug("updateColumnView  " + newPosition);
        // targetPosition takes the explicit page when one is given and the current page otherwise,
        // so onSmooth and the idle handler see it as already bound.
        targetPosition = recyclerView.getCurrentPosition();
        if (newPosition >= 0) {
            targetPosition = newPosition;
        }

        // The busy animation turns on and the previous holder is hidden before the new page is
        // looked up.
        activity.setBusyAnimation(true);
        if (currentHolder != null) {
            currentHolder.onHide();
        }
        int position = recyclerView.getCurrentPosition();
        if (newPosition < 0) {
            newPosition = position;
        }
        Log.d(logTag, "updateColumnView newPosition=" + newPosition);
        if (newPosition > 0 && firstUpdate) {
            activity.getSharedPreferences().edit().putInt("VIDEO_TOP_TIP_INDEX", -100).apply();
            firstUpdate = false;
        }
        presenter.onFeedScrolled(newPosition);
        // findViewHolder yields null when the page has no laid-out view; bindHolder then stores
        // null as currentHolder and stops.
        FeedColumnCategoryViewHolder holder = (FeedColumnCategoryViewHolder) findViewHolder(newPosition);
        bindHolder(holder, newPosition);

    }

    public FeedColumnCategoryViewHolder getCurrentHolder() {
        return currentHolder;
    }

    /**
     * currentHolder is replaced even by null, so a page that is not laid out leaves nothing bound,
     * and the next page change will rebind.
     */
    private void bindHolder(FeedColumnCategoryViewHolder holder, int newPosition) {
        currentHolder = holder;
        if (currentHolder == null) {
            return;
        }
        Log.d(logTag, "holder position " + holder.categoryIndex);
        MyViewPager viewPager = holder.viewPager;
        if (viewPager.getVisibility() != View.VISIBLE) {
            viewPager.setVisibility(View.VISIBLE);
        }
        // This local shadows the currentPage field, which stays unchanged here.
        int currentPage = recyclerView.getCurrentPosition();
        if (newPosition < 0) {
            newPosition = currentPage;
        }
        FeedColumn column = columnList.getColumn(newPosition);
        // The holder gets new data only when it already has category data whose getCategoryId2
        // differs from the column's category. A column index past the end yields an empty column
        // whose category is its fallback id, 0 by default.
        if (column != null && holder.categoryData != null && holder.categoryData.getCategoryId2() != column.getCategoryId()) {
            holder.setData(column);
        }
        applyColumnData(holder, newPosition);
    }

    /**
     * Hides the cover and turns on paging in the current page's holder; it does nothing when that
     * page is not laid out.
     */
    public void enableColumnScroll() {
        FeedColumnCategoryViewHolder holder =
                (FeedColumnCategoryViewHolder) findViewHolder(recyclerView.getCurrentPosition());
        if (holder == null) {
            return;
        }
        holder.coverLayout.setVisibility(View.GONE);
        holder.viewPager.setScroll(true);
    }

    public void applyColumnData(FeedColumnCategoryViewHolder holder, int newPosition) {
        EMConstant.VideoPlaySource source = resolveVideoPlaySource(newPosition);

        // Playback starts automatically only while the activity is not in the background.
        holder.startPlayback(source, !activity.isBackgrounded);
        Log.i("feed_q", String.valueOf(currentHolder.getSelectedIndex()));
        // The tip check reads currentHolder, which bindHolder has just set to holder; any selected
        // index other than 0 shows the secondary tip.
        if (currentHolder.getSelectedIndex() != 0) {
            activity.showSecondaryTip();
        }
    }

    private RecyclerView.ViewHolder findViewHolder(int position) {
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view == null) {
            return null;
        }
        return recyclerView.getChildViewHolder(view);
    }


    /**
     * update adaptor data and scroll
     */
    public void appendVideos(List<VideoData> data) {
        // Marks a pending load and notifies data.size() items from the old count onward; when the
        // adapter was empty it jumps to the top.
        pendingLoad = true;
        int oldSize = columnAdapter.getItemCount();
        columnAdapter.addVideos(data);
        columnAdapter.notifyItemRangeInserted(oldSize, data.size());
        if (oldSize == 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Despite the name, the videos go into a new column right after the current page, flagged as a
     * new category.
     */
    public void prependVideos(List<VideoData> data) {
        pendingLoad = true;
        insertVideosAfterCurrent(data, true);
    }

    public void insertVideosAfterCurrent(List<VideoData> data, boolean isNewCategory) {
        pendingLoad = true;
        // The column is inserted one page past the current one: resting on page 3, it lands at 4.
        int info2Position = recyclerView.getCurrentPosition() + 1;
        insertVideos(info2Position, data, isNewCategory);
    }

    /**
     * An empty column list yields an empty name; otherwise the current page's column answers, with
     * "" when that column has no videos.
     */
    public String getCurrentCategoryName() {
        if (columnList.getColumnCount() == 0) return "";
        return columnList.getColumn(recyclerView.getCurrentPosition()).getCategoryName();
    }

    /**
     * An empty column list yields 0; otherwise the current column's category, or its fallback id
     * when it is empty.
     */
    public int getCurrentCategoryId() {
        if (columnList.getColumnCount() == 0) {
            return 0;
        }
        return columnList.getColumn(recyclerView.getCurrentPosition()).getCategoryId();
    }

    public void scrollToPrevious() {
        // Uses the page from the last page-change callback rather than the recycler's live
        // position, and does nothing on page 0.
        if (getCurrentPage() - 1 >= 0) {
            recyclerView.smoothScrollToPosition(getCurrentPage() - 1);
        }
    }

    public void stopCurrentHolder() {
        if (currentHolder != null) {
            currentHolder.pauseCurrent();
        }
    }

    public void updateHolderState(boolean playEnable, boolean showOther) {
        if (currentHolder != null) {
            currentHolder.playCurrent(null, playEnable, showOther);
        }
    }


    private void initCategoryManager() {
        categoryManager = CategoryManager.getInstance();
    }

    private void initEventBus() {
        eventBusHelper = EventLogger.getInstance();
    }

    public void showCategoryDialog() {
        List<CategoryData> categoryList = categoryManager.getCategories();
        // The dialog opens only when categories are loaded and a current video exists; without
        // categories a toast is shown instead.
        if (categoryList != null && categoryList.size() > 0) {
            lastUpdateTime = System.currentTimeMillis();
            if (currentHolder != null) {
                VideoData vd = currentHolder.getCurrentVideo();
                if (vd != null) {
                    // The dialog is placed 9 dp plus the status bar height from the top, and gets
                    // the current category name with spaces removed.
                    categoryDialog = new BarChooseDialog(activity, activity.getFollowedCategories(), vd, getCurrentCategoryName().replace(" ", ""), DensityUtil.dipToPx(activity, 9.0F) + activity.statusBarHeight, barSelectListener);
                    categoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            eventBusHelper.logEvent(new BarLayerCloseEvent());
                        }
                    });
                    // A failure to show the dialog is only printed, and the switch event below is
                    // still logged.
                    try {
                        categoryDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            if (currentHolder != null) {
                VideoData videoData = currentHolder.getCurrentVideo();
                if (videoData != null) {
                    EventLogger.getInstance().logEvent(new SwitchBarEvent(videoData));
                }
            }
        } else {
            Toaster.show(activity, "吧信息加载中，请稍后再试");
        }
    }

    public void selectCategory(int categoryId) {
        Log.d(logTag, "selectCategoryPlay " + categoryId);
        // Set before the early return, so even a repeated pick holds off onSmooth binding until
        // the next idle.
        pendingLoad = true;
        // Picking the category that is already on screen does nothing when a holder is bound.
        if (getCurrentCategoryId() == categoryId && getCurrentHolder() != null) {
            return;
        }
        FeedColumnCategoryViewHolder currentHolder = getCurrentHolder();
        if (currentHolder != null) {
            currentHolder.setSelected(true);
        }
        int nextColumn = recyclerView.getCurrentPosition() + 1;
        // If the next column already has this category it is scrolled to: on page 2 with column 3
        // in category 17, picking 17 scrolls to 3. Otherwise the presenter loads the category.
        if (nextColumn < columnList.getColumnCount() && columnList.columns.get(nextColumn).getCategoryId() == categoryId) {
            markBarSelect();
            recyclerView.smoothScrollToPosition(nextColumn);
        } else {
            requestCategory(categoryId);

        }
    }

    /**
     * Tags the next bind as BarSelect and the next new show report as barselect.
     */
    private void markBarSelect() {
        barSelected = true;
        fromBarSelect = true;
    }

    private void requestCategory(int categoryId) {
        presenter.loadCategoryFeed(categoryId);
    }

    public void insertVideos(int position, List<VideoData> data, boolean isNewCategory) {
        // With no columns, the new one always goes to index 0, whatever was asked.
        if (columnList.columns.isEmpty()) {
            position = 0;
        }
        columnList.insertColumn(position, data);
        if (isNewCategory) {
            // Only a new-category insert also adds a column slot in the adapter; both paths then
            // notify one inserted item and scroll to it.
            columnAdapter.addColumnAt(position);
        }
        columnAdapter.notifyItemRangeInserted(position, 1);
        markBarSelect();
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Inserts an empty column after the current page, carrying categoryId as its fallback so it
     * reports that category before any videos arrive. It then logs entry with the Novideo source
     * and scrolls there as a bar select.
     */
    public void addNewColumn(int categoryId) {
        VideoData videoData = currentHolder.getCurrentVideo();
        if (videoData != null) {
            EventLogger.getInstance().logEvent(new BarHomeEnter(EMConstant.BarPageSource.Novideo, videoData));
        }
        int nextColumn = recyclerView.getCurrentPosition() + 1;
        ArrayList<VideoData> columnData = new ArrayList<>();
        columnList.insertColumnWithPosition(nextColumn, columnData, categoryId);
        columnAdapter.addColumnAt(nextColumn);
        columnAdapter.notifyItemRangeInserted(nextColumn, 1);
        markBarSelect();
        recyclerView.smoothScrollToPosition(nextColumn);
    }

    private EMConstant.VideoPlaySource resolveVideoPlaySource(int newPosition) {
        EMConstant.VideoPlaySource source;

        // A bar select wins once and is then cleared. Otherwise, moving from page 5 to 4 gives Up,
        // 4 to 5 gives Down, and an unchanged page falls back to PlaySourceTracker.
        if (barSelected) {
            source = EMConstant.VideoPlaySource.BarSelect;
            barSelected = false;
        } else if (lastScrollPosition > newPosition) {
            source = EMConstant.VideoPlaySource.Up;
        } else if (lastScrollPosition < newPosition) {
            source = EMConstant.VideoPlaySource.Down;
        } else {
            source = PlaySourceTracker.getPlaySource();
        }

        return source;
    }

}
