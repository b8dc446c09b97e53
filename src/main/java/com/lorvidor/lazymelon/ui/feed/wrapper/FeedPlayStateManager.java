/*
 * A singleton that turns FeedPositionTracker's current column and row into a ScrollModeEvent
 * posted on the default EventBus. It keeps the last position, so a call at an unchanged position
 * posts nothing, while position (0,0) always posts mode 0. Mode 2 marks the row three from the end
 * of a qualifying topic group. Mode 0 also marks row 0 after a column change, and every other move
 * gets mode 1.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import com.lorvidor.lazymelon.ui.feed.FeedPositionTracker;
import com.lorvidor.lazymelon.ui.feed.VideoFeedCache;
import com.lorvidor.uhplayer.event.ScrollModeEvent;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FeedPlayStateManager {

    private static FeedPlayStateManager INSTANCE = new FeedPlayStateManager();

    public static FeedPlayStateManager getInstance() {
        return INSTANCE;
    }

    int lastFirstIndex;
    int lastSecondIndex;

    private FeedPlayStateManager() {
    }

    /**
     * For example, a move from (2,3) to (2,4), where group 2 holds 7 items ending in a VC card and
     * a topic tail, gives 4 == 7 - 3 and posts mode 2.
     */
    public void dispatchPlayState() {
        int firstIndex = FeedPositionTracker.getInstance().getCurrentColumn();
        int secondIndex = FeedPositionTracker.getInstance().getRowPosition(FeedPositionTracker.getInstance().getCurrentColumn());
        if (firstIndex == 0 && secondIndex == 0) {
            EventBus.getDefault().post(new ScrollModeEvent(0));
        } else if (firstIndex == lastFirstIndex && secondIndex == lastSecondIndex) { //没有实质性滑动
        }else {
            if (firstIndex == lastFirstIndex) {// 当前视频内前后交互
                if (isAdAtTail(secondIndex, firstIndex)) {
                    EventBus.getDefault().post(new ScrollModeEvent(2));
                } else {
                    EventBus.getDefault().post(new ScrollModeEvent(1));
                }
            } else {// 其他视频 交互
                if (secondIndex == 0) {// 视频头
                    EventBus.getDefault().post(new ScrollModeEvent(0));
                } else if (isAdAtTail(secondIndex,firstIndex)){
                    EventBus.getDefault().post(new ScrollModeEvent(2));
                }else {
                    EventBus.getDefault().post(new ScrollModeEvent(1));
                }
            }
        }
        // The position is stored after every call, including calls that post nothing, so the next
        // call compares against this one.
        lastFirstIndex = firstIndex;
        lastSecondIndex = secondIndex;
    }

    private boolean isAdAtTail(int secondIndex, int firstIndex) {
        List<VideoData> items = VideoFeedCache.getInstance().getGroup(firstIndex);
        if (items == null) return false;
        // A group qualifies only when its first item is a topic video, its last item is a topic
        // tail, and its second-to-last item is a VC card with qtype 1.
        if (items.size() > 0 &&
                FeedVideoUtils.isTopicVideo(items.get(0)) &&
                FeedVideoUtils.isTopicTail(items.get(items.size() - 1)) &&
                FeedVideoUtils.isVcCardVideo(items.get(items.size() - 2))
                ) {
            // Row 0 never counts, even when the size matches.
            return secondIndex > 0 && (secondIndex == items.size() -3);
        }
        return false;
    }

}
