/*
 * Base RecyclerView adapter in which each item is an empty FrameLayout filling the list, with a
 * fragment placed inside it. bindHolder gives each container a generated view id, which subclasses
 * use as the transaction container and inside fragmentTag. Creating and placing fragments is left
 * to subclasses through createFragment. When a holder's view detaches from the window, or the
 * holder is recycled, its fragment is hidden if visible, its LiveFragment data detached, and then
 * it is removed and the holder's reference cleared.
 */
package com.zalretor.live.adapter.rooms;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalretor.live.business.pullstream.liveroom.LiveFragment;

/**
 * Adapter class for specified Fragment.
 */
public abstract class RoomStatePagerAdapter extends RecyclerView.Adapter {
    /**
     * Shared with subclasses, which add pages through it and find them by tag.
     */
    protected final FragmentManager fragmentManager;

    public RoomStatePagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Creates a Fragment.
     */
    public abstract Fragment createFragment(int position);

    /**
     * Creates a Holder.
     */
    @NonNull
    public FragmentViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        return FragmentViewHolder.create(parent);
    }

    /**
     * Binds holder.
     */
    public void bindHolder(@NonNull FragmentViewHolder holder, int position) {
        // Each container keeps one generated id for the life of its holder.
        // Fragment transactions and tags find a page through this id.
        if (holder.itemView.getId() == View.NO_ID) {
            holder.itemView.setId(ViewCompat.generateViewId());
        }
    }

    /**
     * 销毁fragment。
     */
    public void detachFragment(@NonNull FragmentViewHolder holder) {
        // After the first call the reference is null, so running this again on the same holder, as
        // detach and then recycle do, does nothing more.
        if (holder.fragment != null) {
            if (holder.fragment.getUserVisibleHint()) {
                holder.fragment.setMenuVisibility(false);
                holder.fragment.setUserVisibleHint(false);
                ((LiveFragment) holder.fragment).detachData(false);
            }
            // The removal is committed at once, so the fragment has left the manager before this
            // method returns.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(holder.fragment);
            transaction.commitNowAllowingStateLoss();
        }
        // With the reference cleared, the next attachFragment for this holder always builds a new
        // fragment.
        holder.fragment = null;
    }

    /**
     * Does the same steps as detachFragment, for holders RecyclerView recycles.
     */
    public void recycleFragment(@NonNull FragmentViewHolder holder) {
        if (holder.fragment != null) {
            if (holder.fragment.getUserVisibleHint()) {
                holder.fragment.setMenuVisibility(false);
                holder.fragment.setUserVisibleHint(false);
                ((LiveFragment) holder.fragment).detachData(false);
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(holder.fragment);
            transaction.commitNowAllowingStateLoss();
        }
        holder.fragment = null;
    }

    static String fragmentTag(int id, int position) {
        return String.format("live_fragment_adapter:%d:%d", id, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((FragmentViewHolder) holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        detachFragment((FragmentViewHolder) holder);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        recycleFragment((FragmentViewHolder) holder);
    }

    public static class FragmentViewHolder extends RecyclerView.ViewHolder {
        Fragment fragment;

        static FragmentViewHolder create(@NonNull ViewGroup parent) {
            FrameLayout layout = new FrameLayout(parent.getContext());
            // MATCH_PARENT on both sides makes each page fill the RecyclerView.
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return new FragmentViewHolder(layout);
        }

        private FragmentViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
