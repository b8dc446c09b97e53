/*
 * Routes lifecycle and video-change events between the tabbed host activity and its fragments.
 * notifyLifeState turns pause and stop into lifecycleHide and resume into lifecycleShow on a
 * fragment's LifecycleVisibility observer, but withholds the show for tab fragments whose tab the
 * FeedHost activity does not report as current. The notifyLifecycleState overloads choose the
 * targets: every fragment of a FragmentManager, or the fragment on the current row of one feed
 * column, found through FeedPositionTracker and that column's row pager. The remaining methods
 * query tab state or pass video data, feed refreshes and bundles on to FeedHost, VideoDataListener
 * and FeedLoadListener.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;

import com.lorvidor.lazymelon.MyVideoActivity;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.fragment.NearByFragment;
import com.lorvidor.lazymelon.plaza.PlazaFragment;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.ui.core.LifecycleObserverProvider;
import com.lorvidor.lazymelon.ui.core.LifecycleVisibility;
import com.lorvidor.lazymelon.ui.core.VideoDataListener;
import com.lorvidor.lazymelon.ui.feed.adapter.FourVideoRowPagerAdapter;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedChoclizWrapper;
import com.lorvidor.lazymelon.ui.main.FeedHost;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.logging.Logger2;
import com.zalretor.city.ui.CityFragment;
import com.zalretor.live.business.pullstream.livehall.LiveHallFragment;
import com.zalretor.square.ui.SquareFragment;
import com.zalretor.vc.ui.AnswerSheetFragment;
import com.zalretor.vc.ui.VcTopicFragment;

import java.util.List;

public class LifecycleHelper {

    public static void notifyLifeState(Object obj, Lifecycle.Event event, String pageTag) {

        // Only LifecycleObserverProvider objects with a non-null observer are handled; events
        // other than pause, stop and resume are ignored.
        if (!(obj instanceof LifecycleObserverProvider)) {
            return;
        }
        LifecycleObserverProvider provider = (LifecycleObserverProvider) obj;
        LifecycleVisibility observer = provider.getLifecycleObserver();
        if (observer == null) {
            return;
        }
        switch (event) {
            // Pause and stop both hide, with no tab check.
            case ON_PAUSE:
            case ON_STOP:
                observer.lifecycleHide(pageTag);
                break;

            case ON_RESUME:
                // Video, ad cell and topic fragments show only while the feed tab is current.
                // Example: a VideoFragment resumed while the chat tab is open fails isFeedTabShow
                // and returns without lifecycleShow.
                if (obj instanceof VideoFragment || obj instanceof FourAdVideoRowItemFragment
                        || obj instanceof VcTopicFragment || obj instanceof AnswerSheetFragment) {
                    // A detached fragment gives a null context, which is not a FeedHost, so the
                    // show is withheld.
                    if (!isFeedTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // chat
                if (obj instanceof RoomListFragment) {

                    if (!isChatTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // live tab
                if (obj instanceof LiveHallFragment) {

                    if (!isLiveTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // feed tab
                if (obj instanceof FeedChoclizWrapper) {

                    if (!isFeedTabShow(((FeedChoclizWrapper) obj).getContext())) {
                        return;
                    }
                }
                // city tab
                if (obj instanceof CityFragment) {

                    if (!isCityTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // square
                if (obj instanceof SquareFragment) {
                    if (!isSquareTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // live
                if (obj instanceof LiveHallFragment) {
                    if (!isLiveTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // nearby
                if (obj instanceof NearByFragment) {
                    if (!isNearTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // plaza
                if (obj instanceof PlazaFragment) {
                    if (!isPlazaTabShow(((Fragment) obj).getContext())) {
                        return;
                    }
                }
                // Reached when every matching check passed, or when the type matched none, in
                // which case the show is always sent.
                observer.lifecycleShow(pageTag);
                break;

            default:
                break;
        }
    }

    public static boolean isPlazaTabShow(Context context) {
        return context instanceof FeedHost && ((FeedHost) context).isPlazaPageCurrent();
    }

    public static boolean isFeedTabShow(Context context) {
        // The feed tab counts as shown when the host reports it can handle back press.
        return context instanceof FeedHost && ((FeedHost) context).canHandleBackPress();
    }

    public static boolean isChatTabShow(Context context) {
        // Chat, square and nearby also require the host to be in the foreground; plaza, city, live
        // and feed check only the current page.
        return context instanceof FeedHost
                && ((FeedHost) context).isRoomListPageCurrent()
                && isFeedForeground(context);
    }

    public static boolean isCityTabShow(Context context) {
        return context instanceof FeedHost && ((FeedHost) context).isCityPageCurrent();
    }

    public static boolean isLiveTabShow(Context context) {
        return context instanceof FeedHost && ((FeedHost) context).isLivePageCurrent();
    }

    public static boolean isSquareTabShow(Context context) {
        return context instanceof FeedHost
                && ((FeedHost) context).isSquarePageCurrent()
                && isFeedForeground(context);
    }

    public static boolean isNearTabShow(Context context) {
        return context instanceof FeedHost
                && ((FeedHost) context).isNearByPageCurrent()
                && isFeedForeground(context);
    }

    public static void onVideoChange(Context context, VideoData videoData, boolean isLike) {

        // Needs a FragmentActivity and non-null data; anything else is ignored.
        if (!(context instanceof FragmentActivity) || videoData == null) {
            return;
        }

        List<Fragment> manager =
                ((FragmentActivity) context).getSupportFragmentManager().getFragments();
        if (manager == null || manager.isEmpty()) {
            return;
        }

        // Walks only the fragments added directly to the activity's support manager, not their
        // children, and tells each FeedFragment of the change through VideoDataListener.
        for (Fragment fragment : manager) {
            if (fragment instanceof FeedFragment) {
                ((VideoDataListener) fragment).onVideoDataChanged(videoData, isLike);
            }
        }
    }

    public static void onVideoChangeAct(Context context, VideoData videoData) {

        if (!(context instanceof FragmentActivity) || videoData == null) {
            return;
        }

        // Activity-level form that always reports isLike as false.
        if (context instanceof VideoDataListener) {
            ((VideoDataListener) context).onVideoDataChanged(videoData, false);
        }
    }

    public static void onVideoPreChange(Context context, VideoData videoData, boolean isLike) {

        if (!(context instanceof FragmentActivity) || videoData == null) {
            return;
        }

        List<Fragment> manager =
                ((FragmentActivity) context).getSupportFragmentManager().getFragments();
        if (manager == null || manager.isEmpty()) {
            return;
        }

        for (Fragment fragment : manager) {
            // Pre-change form that calls onVideoData instead of onVideoDataChanged.
            if (fragment instanceof FeedFragment) {
                ((VideoDataListener) fragment).onVideoData(videoData);
            }
        }
    }

    public static void onVideoPreChangeAct(Context context, VideoData videoData) {

        if (!(context instanceof FragmentActivity) || videoData == null) {
            return;
        }

        if (context instanceof VideoDataListener) {
            ((VideoDataListener) context).onVideoData(videoData);
        }
    }

    private static RecyclerView.ViewHolder fetchColumnHolder(RecyclerView columnView,
            int columnPosition) {
        if (columnView == null) {
            return null;
        }
        // Null when no holder is laid out for that adapter position.
        return columnView.findViewHolderForAdapterPosition(columnPosition);
    }

    public static void notifyLifecycleState(RecyclerView columnView, int columnPosition,
            Lifecycle.Event stateEvent, String pageTag) {

        RecyclerView.ViewHolder holder = fetchColumnHolder(columnView, columnPosition);

        // Only acts when the holder is a column holder whose pager uses FourVideoRowPagerAdapter.
        if (!(holder instanceof FourFeedColumnViewHolder)) {
            return;
        }

        FourFeedColumnViewHolder columnHolder = (FourFeedColumnViewHolder) holder;
        if (columnHolder.rowViewPager != null) {
            PagerAdapter adapter = columnHolder.rowViewPager.getAdapter();
            if (adapter instanceof FourVideoRowPagerAdapter) {
                int rowPosition =
                        FeedPositionTracker.getInstance().getRowPosition(columnPosition);
                Logger2.error(
                        "notifyLifecycleState " + columnPosition + " | " + rowPosition + " | "
                                + stateEvent);

                FourVideoRowPagerAdapter rowPagerAdapter = (FourVideoRowPagerAdapter) adapter;

                // The tracked row must be inside the adapter's fragment list; for example with
                // three fragments, row 3 is skipped.
                if (rowPagerAdapter.getFragments() != null
                        && rowPosition < rowPagerAdapter.getFragments().size()) {
                    Fragment fragment = rowPagerAdapter.getItemAt(rowPosition);
                    if (fragment instanceof LifecycleObserverProvider) {
                        notifyLifeState(fragment, stateEvent, pageTag);
                    }
                }
            }
        }
    }

    public static void notifyLifecycleState(FragmentManager manager, Lifecycle.Event event,
            String  pageTag) {
        if (manager != null && manager.getFragments() != null) {
            // Each fragment is passed on; ones without an observer are dropped inside
            // notifyLifeState.
            for (Fragment f : manager.getFragments()) {
                notifyLifeState(f, event, pageTag);
            }
        }
    }

    public static void notifyFeedChange(Context context, int columnPosition, boolean isRecommend) {
        // Nothing happens when the context is not a FeedHost.
        if (context instanceof FeedHost) {
            ((FeedHost) context).refreshFeedTab(columnPosition, isRecommend);
        }
    }

    public static void notifyFeedOtherChange(Context context, int request) {
        if (context instanceof FeedHost) {
            ((FeedHost) context).notifyFeedIndex(request);
        }
    }

    public static boolean isFeedForeground(Context context) {

        // FeedHost is checked before MyVideoActivity; any other context counts as not in the
        // foreground.
        if (context instanceof FeedHost) {
            return ((FeedHost) context).isActivityResumed();
        } else if (context instanceof MyVideoActivity) {
            return ((MyVideoActivity) context).canResume();
        }
        return false;
    }

    public static void dispatchData(Fragment fragment, Bundle bundle) {
        // Only fragments that are FeedLoadListener receive the bundle.
        if (fragment instanceof FeedLoadListener) {
            ((FeedLoadListener) fragment).refreshData(bundle);
        }
    }
}
