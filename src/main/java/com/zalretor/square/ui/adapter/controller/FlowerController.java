/*
 * Tracks a FlowerState for each adapter item, keyed by the adapter's unique item keys, and resets
 * one pending item back to Idle. The constructor binds itself to the RecyclerView's adapter, which
 * must already be set and must implement FlowerHost and UniqueKeyProvider. resetPending finds the
 * pending id's position by a linear scan and marks it Idle. It then either resets the bound view
 * holder directly or, when asked, has the adapter rebind that position.
 */
package com.zalretor.square.ui.adapter.controller;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalretor.square.ui.adapter.FlowerHost;
import com.zalretor.square.ui.adapter.UniqueKeyProvider;
import com.zalretor.square.ui.adapter.item.Resettable;
import com.zalretor.square.util.SquareLog;

import java.util.HashMap;

public class FlowerController {

    private static final String TAG = FlowerController.class.getSimpleName();

    public enum FlowerState {
        Idle,
        Play,
        Playing;
    }

    /**
     * Holds only ids that were explicitly set; getState treats any absent id as Idle.
     */
    private HashMap<String, FlowerState> states = new HashMap<>();
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String pendingId;

    public FlowerController(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        // The adapter is read once here, so it must be attached before construction; the casts
        // throw ClassCastException if the adapter is not a FlowerHost or the layout manager is not
        // a LinearLayoutManager.
        this.adapter = recyclerView.getAdapter();
        ((FlowerHost) adapter).setFlowerController(this);

        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    public void resetPending(boolean run) {
        if (pendingId != null) {
            int position = findPositionForId(pendingId);
            // If the id is no longer in the adapter, pendingId is left as it is and its state is
            // not touched.
            if (position == -1) {
                return;
            }

            states.put(pendingId, FlowerState.Idle);

            // Find target item
            Resettable flower = findFlowerCell(position);

            // Reset the element
            if (flower != null) {
                flower.reset();
            } else if (run) {
                // With no laid-out holder at that position, notifyItemChanged makes the next bind
                // read the Idle state; run set to false skips this.
                adapter.notifyItemChanged(position);
            }

            // Reset pending item now
            pendingId = null;
        }
    }

    private int findPositionForId(String id) {
        if (id == null) {
            // No target
            return -1;
        }

        logFlower("getPositionForId " + id);

        // Scans every adapter position; items whose key is null are skipped and the first equal
        // key wins.
        int length = adapter.getItemCount();
        for (int i = 0; i < length; i++) {
            String id2 = ((UniqueKeyProvider) adapter).getUniqueKey(i);
            if (id2 == null) {
                continue;
            }

            logFlower("  position " + i + " id " + id2);

            if (id2.equals(id)) {
                return i;
            }
        }

        // Not found
        return -1;
    }

    private Resettable findFlowerCell(int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);

        if (holder instanceof Resettable) {
            logFlower("findFlowerCell position " + position + " " + holder);
            return (Resettable) holder;
        }

        logFlower("findFlowerCell position " + position + " null");

        // Not found
        return null;
    }

    public FlowerState getState(String id) {
        if (states.containsKey(id)) {
            return states.get(id);
        } else {
            return FlowerState.Idle;
        }
    }

    public void setState(String id, FlowerState state) {
        states.put(id, state);
    }

    private void logFlower(String msg) {
        SquareLog.debug("Flower", "[" + TAG + "] " + msg);
    }
}
