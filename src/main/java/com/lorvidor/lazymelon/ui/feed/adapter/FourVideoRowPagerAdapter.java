/*
 * Holds the videos of one row for a ViewPager and makes one fragment per video, choosing the
 * fragment type from the video's content. mergeVideos appends incoming videos and skips some
 * duplicates, then refreshes the pager. Unless inited is true, it also appends the same list to
 * the matching VideoFeedCache group. The rowIndex set by the latest merge is what createFragment
 * passes to new ad fragments and to FeedVideoCache.
 */
package com.lorvidor.lazymelon.ui.feed.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lorvidor.lazymelon.adstrategy.a.VideoDataUtils;
import com.lorvidor.lazymelon.ui.core.FragmentStatePagerAdapter;
import com.lorvidor.lazymelon.ui.feed.FeedVideoCache;
import com.lorvidor.lazymelon.ui.feed.FourAdVideoRowItemFragment;
import com.lorvidor.lazymelon.ui.feed.VideoFragment;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.ui.AnswerSheetFragment;
import com.zalretor.vc.ui.VcTopicFragment;

import java.util.ArrayList;
import java.util.List;

public class FourVideoRowPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Pager pages in order; only grows, through mergeVideos.
     */
    private List<VideoData> videos = new ArrayList<>();

    /**
     * Overwritten on every merge, so fragments created later use the latest row.
     */
    private int rowIndex;

    public FourVideoRowPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Uses inited false, so the videos are also appended to the cache group.
     */
    public void addVideos(int rowIndex, int insertStart, List<VideoData> videos) {
        mergeVideos(rowIndex, insertStart, videos, false);
    }

    public void mergeVideos(int rowIndex, int insertStart, List<VideoData> videos, boolean inited) {
        this.rowIndex = rowIndex;
        if (videos != null) {
            for (VideoData video : videos) {
                // A video is skipped only when it has no video object, has a non-zero vid and is
                // already in the list by equals. Ad videos and vid 0 entries are always added.
                if (!VideoDataUtils.hasVideoObject(video) && video.getVid() != 0 && this.videos.contains(video)) {
                    continue;
                }
                this.videos.add(video);
            }
        }
        notifyDataSetChanged();
        if (!inited) {
            // The full incoming list is passed, including any entries skipped above.
            VideoFeedCache.getInstance().appendToGroup(rowIndex, videos, true);
        }
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    public List<VideoData> getVideos() {
        return videos;
    }

    public VideoData getVideo(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < videos.size()) {
            return videos.get(position);
        }
        return null;
    }

    @Override
    public Fragment createFragment(int position) {
        VideoData video = videos.get(position);
        // The checks run in order: ad video object, then topic tail, then a vcCard with qtype 1,
        // and anything else becomes a plain VideoFragment.
        if (VideoDataUtils.hasVideoObject(video)) {
            FeedVideoCache.getInstance().putVideo(rowIndex, position, video);
            return FourAdVideoRowItemFragment.newInstance(rowIndex, position);
        } else if (FeedVideoUtils.isTopicTail(video)) {
            return VcTopicFragment.newInstance(video.getVc_id());
        } else if (video.getVcCard() != null && video.getVcCard().getQtype() == 1) {
        	return AnswerSheetFragment.newInstance(video);
        }
        return VideoFragment.newInstance(video);
    }

    /**
     * The unchecked cast returns the fragment as whatever type the caller assigns; a null or empty
     * fragments list, or a position past its end, gives null.
     */
    public <T> T getItemAt(int position) {
        List fragments =  getFragments();
        if (fragments == null || fragments.isEmpty() || position >= fragments.size()) {
            return null;
        }
        return (T) getFragments().get(position);
    }
}
