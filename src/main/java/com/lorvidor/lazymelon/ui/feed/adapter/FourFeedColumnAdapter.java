/*
 * Shows each group of videos in the singleton VideoFeedCache as one RecyclerView item, and each
 * item pages through its group's videos with the holder's rowViewPager. Append, insert and reset
 * are posted to weakHandler rather than run at once, so each cache change and its notify call
 * happen together when the runnable runs. Binding does several things in order: it clamps the row
 * that FeedPositionTracker reports, adds ads to the group, trims and caches the group the holder
 * showed before, and loads the new group into the pager. It then fills the title, index and author
 * views. On detach, the fragment of the visible row gets ON_STOP, with a scroll direction worked
 * out from lastPosition.
 */
package com.lorvidor.lazymelon.ui.feed.adapter;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.lazymelon.commonlib.ClientConfig;
import com.lorvidor.lazymelon.commonlib.WeakHandler;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.feed.FourFeedColumnViewHolder;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.VideoDownloadManager;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedAdHelper;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedCacheHelper;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Each adapter position is one group in VideoFeedCache, shown through the holder's row pager.
 * holder.columnIndex keeps the group the holder last showed.
 */
public class FourFeedColumnAdapter extends RecyclerView.Adapter<FourFeedColumnViewHolder> implements WeakHandler.WeakMessageListener {

    /**
     * Handed to every row pager in loadCategory so that the pager can build its fragments.
     */
    private FragmentManager fragmentManager;

    // 上次滑动到的position，用来判断滑动方向
    private int lastPosition = -1;

    /**
     * Double taps and confirmed single taps on any row pager are forwarded here; while this is
     * null, the default SimpleOnGestureListener result is returned.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener;

    /**
     * All data changes are posted here; handleWeakMessage ignores messages, so only the posted
     * runnables matter.
     */
    private WeakHandler weakHandler = new WeakHandler(this);

    /**
     * One random max length per column index, created on first use and kept; resetNow does not
     * clear it.
     */
    private HashMap<Integer, Integer> maxLengths = new HashMap<>();

    public FourFeedColumnAdapter(Handler mainActHandler, FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public FourFeedColumnAdapter setGestureListener(
            GestureDetector.SimpleOnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
        return this;
    }

    /**
     * The list is read only when the posted runnable runs, so changing it before then changes what
     * gets added.
     */
    public void appendVideos(List<VideoData> videos) {
        weakHandler.post(() -> appendVideosNow(videos));
    }

    private void appendVideosNow(List<VideoData> videos) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // The start is taken before the cache grows, so the new range begins at the old group
        // count; with 5 groups and 3 filtered videos, items 5..7 are reported as inserted.
        int startPos = getItemCount();
        // The empty check runs before filtering, so if filterAds drops every video, a range of
        // size 0 is reported.
        List<VideoData> filtered = FeedAdHelper.filterAds(videos);
        VideoFeedCache.getInstance().addSingleVideos(filtered);
        notifyItemRangeInserted(startPos, filtered.size());
    }

    public void insertVideos(List<VideoData> videos) {
        weakHandler.post(() -> insertVideosNow(videos));
    }

    private void insertVideosNow(List<VideoData> videos) {
        if (videos == null || videos.isEmpty()) {
            return;
        }

        // The new group goes right after the current column; with a current column of 3, it is
        // inserted at 4 as one item.
        int column = FeedPositionTracker.getInstance().getCurrentColumn() + 1;
        VideoFeedCache.getInstance().insertGroup(column, videos);
        notifyItemRangeInserted(column, 1);
    }

    public void reset() {
        weakHandler.post(this::resetNow);
    }

    /**
     * The cache is emptied first, so the full refresh that follows sees zero items.
     */
    private void resetNow() {
        VideoFeedCache.getInstance().clear();
        notifyDataSetChanged();
    }

    @Override
    public FourFeedColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.four_feed_column_item_layout, parent, false);
        return new FourFeedColumnViewHolder(view);
    }

    public void onBindViewHolder(FourFeedColumnViewHolder holder, int position) {
        bindViewAction(holder, position);
    }

    @Override
    public void handleWeakMessage(Message msg) {
    }


    private void bindViewAction(FourFeedColumnViewHolder holder, int position) {
        Log.e("hotfix", "bindViewAction = " + position);
        // A tracked row past the end of the group falls back to 0; with a group size of 4 and a
        // tracked row of 6, the pager opens at row 0.
        int rowPosition = FeedPositionTracker.getInstance().getRowPosition(position);
        if (rowPosition >= VideoFeedCache.getInstance().getGroupSize(position)) {
            rowPosition = 0;
        }

        VideoData video = VideoFeedCache.getInstance().getVideo(position, rowPosition);
        // Starts a download of the shown video only when the preload buffering progress setting is
        // 0 or less.
        recordImpression(video);
        // Runs before loadCategory, so ads appended to the group here are already in the cache
        // when the pager loads it.
        loadRelatedVideos(holder, position);

        // Skipped when holder.columnIndex is NO_POSITION. Otherwise the group this holder showed before
        // is cached from the furthest row viewed there.
        if (holder.columnIndex != RecyclerView.NO_POSITION) {
            int previousRow = FeedPositionTracker.getInstance().getMaxRowPosition(holder.columnIndex);
            List<VideoData> videos = VideoFeedCache.getInstance().getGroup(holder.columnIndex);
            FeedCacheHelper.trimAndCacheTail(videos, previousRow);
        }
        // Set after the previous group is cached above and before bindTopicState, which reads
        // holder.columnIndex for the max length.
        holder.columnIndex = position;
        holder.rowViewPager.loadCategory(position, fragmentManager);
        // false jumps straight to the row without a smooth scroll animation.
        holder.rowViewPager.setCurrentItem(rowPosition, false);
        // The wrapper reads gestureListener at tap time, so a listener set after binding still
        // receives taps.
        holder.rowViewPager
                .setUserGestureListener(new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (gestureListener != null) {
                            return gestureListener.onDoubleTap(e);
                        }
                        return super.onDoubleTap(e);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (gestureListener != null) {
                            return gestureListener.onSingleTapConfirmed(e);
                        }
                        return super.onSingleTapConfirmed(e);
                    }
                });

        bindTopicState(video, holder);
        bindExtraInfo(video, holder);
    }

    private void bindTopicState(VideoData video, FourFeedColumnViewHolder holder) {
        if (PackageChecker.isLazyMelon()) {
            // The length is fixed per column, so rebinding the same column gives the same value.
            holder.rowViewPager.setMaxLength(getMaxLength(holder.columnIndex));
            boolean isTopic = FeedVideoUtils.isTopicVideo(video);
            holder.rowViewPager.setTopic(isTopic);
            // For a null video, the topic flag is set but the title and index views keep whatever
            // the holder's last binding left.
            if (video == null) {
                return;
            }

            if (isTopic) {
                // A topic tail hides the topic index group; other topic videos show their index.
                if (FeedVideoUtils.isTopicTail(video)) {
                    holder.setVcGroupVisibility(View.GONE);
                } else {
                    holder.setVcGroupVisibility(View.VISIBLE);
                    FeedVideoUtils.showTopicIndex(holder.vcVideoIndex, video);
                }
                holder.setNormalGroupVisibility(View.GONE);
                holder.vcTitle.setText(video.getCategory());
            } else {
                holder.setVcGroupVisibility(View.GONE);
                holder.setNormalGroupVisibility(View.VISIBLE);
                holder.normalTitle.setText(video.getCategory());
                // The index text is built from the pager's current item and the column's max
                // length.
                FeedVideoUtils.showIndex(holder.normalVideoIndex,
                        holder.rowViewPager.getCurrentItem(),
                        holder.rowViewPager.getMaxLength());
            }
        } else {
            // Outside this package both header groups are hidden, and the pager's max length and
            // topic flag are not set.
            holder.setVcGroupVisibility(View.GONE);
            holder.setNormalGroupVisibility(View.GONE);
        }
    }

    private void bindExtraInfo(VideoData video, FourFeedColumnViewHolder holder) {
        // The avatar is bound and shown only for a video with a valid vid; otherwise the author
        // icon is hidden.
        if (FeedVideoUtils.hasValidVid(video)) {
            holder.bindAvatar(video);
            holder.setAuthorIconVisibility(View.VISIBLE);
        } else {
            holder.setAuthorIconVisibility(View.GONE);
        }
    }

    private int getMaxLength(int column) {
        if (!maxLengths.containsKey(column)) {
            maxLengths.put(column, createRandomLength());
        }
        return maxLengths.get(column);
    }

    private int createRandomLength() {
        // nextInt(600) gives 0..599, so lengths fall in 200..799 inclusive.
        return new Random().nextInt(600) + 200;
    }

    private void loadRelatedVideos(FourFeedColumnViewHolder holder, int column) {
        // Ads are requested using the group's first video, and insertStart is the group's current
        // size, so they are placed after the existing entries. Nothing happens when the group has
        // no first video.
        VideoData video = VideoFeedCache.getInstance().getVideo(column, 0);
        if (video != null) {
            Context context = holder.itemView.getContext();
            int insertStart = VideoFeedCache.getInstance().getGroupSize(column);
            List<VideoData> ads = FeedCacheHelper
                            .getAdsForFeed(context, video.getCategoryId(),
                                    video, insertStart);
            VideoFeedCache.getInstance().appendToGroup(column, ads, false);
        }
    }

    private void recordImpression(VideoData video) {
        if (ClientConfig.getPreloadBufferingProgress() <= 0) {
            VideoDownloadManager.getInstance().startDownload(video);
        }
    }

    @Override
    public int getItemCount() {
        return VideoFeedCache.getInstance().getGroupCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item uses the same layout, so a single view type is enough.
        return 0;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull FourFeedColumnViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Direction compares the last detached column with this one: lastPosition 5 and column 3
        // give "downToUp". Equal values and the initial -1 give "upToDown".
        String direction = lastPosition > holder.columnIndex ? "downToUp" : "upToDown";
        PagerAdapter oldAdapter = holder.rowViewPager.getAdapter();
        if (oldAdapter instanceof FourVideoRowPagerAdapter) {
            int row = FeedPositionTracker.getInstance().getRowPosition(holder.columnIndex);
            FourVideoRowPagerAdapter adapter = (FourVideoRowPagerAdapter) oldAdapter;
            // The tracked row must fall inside the fragments list before getItemAt is used.
            if (adapter.getFragments() != null && row < adapter.getFragments().size()) {
                Fragment fragment =
                        adapter.getItemAt(row);
                if (fragment instanceof LifecycleObserverProvider) {
                    LifecycleHelper.notifyLifeState(fragment, Lifecycle.Event.ON_STOP, direction);
                }
            }
        }

        // Stored after the direction is computed, so the next detach compares against this column.
        lastPosition = holder.columnIndex;
    }
}
