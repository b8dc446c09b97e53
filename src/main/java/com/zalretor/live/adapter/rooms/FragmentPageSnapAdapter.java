/*
 * Hosts one fragment per RecyclerView page and marks only the page a SnapHelper has settled on as
 * visible. When a holder's view attaches, attachFragment commits a new, hidden fragment from
 * createFragment into the holder's container. A scroll listener is added when the adapter attaches
 * to the RecyclerView and removed when it detaches. It calls updateVisibleFragment when scrolling
 * goes idle or after a layout pass, hiding the page shown before and detaching its data, then
 * showing the snapped one. The SnapHelper is taken from the RecyclerView's fling listener, so no
 * page becomes visible until one is attached.
 */
package com.zalretor.live.adapter.rooms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.V8Log;
import com.zalretor.live.business.pullstream.liveroom.LiveFragment;

public abstract class FragmentPageSnapAdapter extends RoomStatePagerAdapter {
    private final ScrollListener scrollListener = new ScrollListener();
    @Nullable
    private SnapHelper snapHelper;

    public FragmentPageSnapAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.OnFlingListener onFlingListener = recyclerView.getOnFlingListener();
        if (onFlingListener instanceof SnapHelper) {
            snapHelper = (SnapHelper) onFlingListener;
        }
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        attachFragment((FragmentViewHolder) holder);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    /**
     * 添加fragment对象。
     */
    public void attachFragment(@NonNull FragmentViewHolder holder) {
        // The tag joins the container's generated id and the adapter position; container id 12 at
        // position 3 gives "live_fragment_adapter:12:3".
        final String tag = fragmentTag(holder.itemView.getId(), holder.getAdapterPosition());
        final Fragment oldFragment = fragmentManager.findFragmentByTag(tag);
        // A new fragment is skipped only when the manager still holds this holder's own fragment
        // under the tag. In every other case a new fragment replaces whatever the container holds.
        if (oldFragment != null && oldFragment == holder.fragment) {
            V8Log.logError("LM", "onViewAttachedToWindow-0-");
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment fragment = createFragment(holder.getAdapterPosition());
            transaction.replace(holder.itemView.getId(), fragment, tag);
            V8Log.logError("LM", "onViewAttachedToWindow-2-");
            // New pages start hidden; the scroll listener makes them visible once they are
            // snapped.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            // Committed at once so that findFragmentByTag can see the fragment on the next
            // visibility pass. Allowing state loss lets the commit go through after the activity's
            // state has been saved.
            transaction.commitNowAllowingStateLoss();
            // The holder's former fragment has just been replaced, so it is hidden if it was still
            // marked visible.
            if (holder.fragment != null && holder.fragment.getUserVisibleHint()) {
                holder.fragment.setMenuVisibility(false);
                holder.fragment.setUserVisibleHint(false);
            }
            holder.fragment = fragment;
        }
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Nullable
        private String currentTag;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // RecyclerView also reports onScrolled with both deltas 0 after a layout pass changes
            // the visible range, which covers the first page shown without any scrolling.
            if (dx == 0 && dy == 0) {
                updateVisibleFragment(recyclerView);
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                updateVisibleFragment(recyclerView);
            }
        }

        private void updateVisibleFragment(@NonNull RecyclerView recyclerView) {
            // Retried here in case the SnapHelper was attached to the RecyclerView after this
            // adapter.
            if (snapHelper == null) {
                RecyclerView.OnFlingListener onFlingListener = recyclerView.getOnFlingListener();
                if (onFlingListener instanceof SnapHelper) {
                    snapHelper = (SnapHelper) onFlingListener;
                }
            }

            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager == null || snapHelper == null) {
                return;
            }
            View view = snapHelper.findSnapView(manager);
            RecyclerView.ViewHolder holder = view != null ? recyclerView.findContainingViewHolder(view) : null;
            Fragment fragment = holder instanceof FragmentViewHolder ? ((FragmentViewHolder) holder).fragment : null;
            if (fragment == null) {
                return;
            }
            String tag = fragment.getTag();
            if (tag == null) {
                return;
            }
            // Work is done only when the snapped page changes or its fragment was replaced and is
            // still hidden. The previous page is hidden and its
            // data detached before the new one is shown. Every hosted fragment is assumed to be a
            // LiveFragment.
            if (!tag.equals(currentTag) || !fragment.getUserVisibleHint()) {

                Fragment pastFragment = fragmentManager.findFragmentByTag(currentTag);
                if (pastFragment != null && pastFragment.getUserVisibleHint()) {
                    pastFragment.setMenuVisibility(false);
                    pastFragment.setUserVisibleHint(false);
                    ((LiveFragment) pastFragment).detachData(false);
                }
                if (!fragment.getUserVisibleHint()) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                // Remembered so the next pass can find and hide this fragment when another page
                // snaps.
                currentTag = tag;
            }
        }
    }
}
