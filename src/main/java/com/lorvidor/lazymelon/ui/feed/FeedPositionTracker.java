/*
 * Tracks a two-dimensional feed position through one shared instance: the current column, the
 * furthest column reached, and for each column its current row and the furthest row reached.
 * Per-column rows live in two concurrent maps of atomic counters keyed by column position;
 * counters are created on first update and read as 0 while absent. shiftPositionKeys moves every
 * column's counters one key up, and reset returns all state, including the first-load flag, to its
 * starting values.
 */
package com.lorvidor.lazymelon.ui.feed;

import com.zalretor.android.logging.Logger2;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class FeedPositionTracker {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static FeedPositionTracker instance = new FeedPositionTracker();

    private final AtomicInteger currentColumn = new AtomicInteger(0);
    private final AtomicInteger maxColumn = new AtomicInteger(0);
    /**
     * Starts true; consumeFirstLoad clears it and only reset sets it again.
     */
    private final AtomicBoolean firstLoad = new AtomicBoolean(true);

    private final AtomicReference<VideoData> lastVideo = new AtomicReference<>();

    /**
     * Column position to current row; rows sit in mutable counters so updates change a value
     * without replacing the map entry.
     */
    private ConcurrentHashMap<Integer, AtomicInteger> rowPositions = new ConcurrentHashMap<>(50);

    private ConcurrentHashMap<Integer, AtomicInteger> maxRowPositions = new ConcurrentHashMap<>(50);

    private FeedPositionTracker() {
    }

    public static FeedPositionTracker getInstance() {
        return instance;
    }

    /**
     * Builds new maps with each key raised by one and swaps them in, keeping the same counter
     * objects. Example: rows {0:3, 1:5} become {1:3, 2:5}, after which column 0 reads 0 until
     * updated.
     */
    public void shiftPositionKeys() {
        ConcurrentHashMap<Integer, AtomicInteger> result = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, AtomicInteger> entry : rowPositions.entrySet()) {
            result.put(entry.getKey() + 1, entry.getValue());
        }
        rowPositions = result;

        ConcurrentHashMap<Integer, AtomicInteger> maxResult = new ConcurrentHashMap<>();
        for (Map.Entry<Integer, AtomicInteger> entry : maxRowPositions.entrySet()) {
            maxResult.put(entry.getKey() + 1, entry.getValue());
        }
        maxRowPositions = maxResult;
    }

    public int updateColumnPosition(int columnPosition) {
        Logger2.error("updateColumnPosition = " + columnPosition);
        // Seeds row 0 for a column seen for the first time; a row already stored for that column
        // is kept.
        if (rowPositions.putIfAbsent(columnPosition, new AtomicInteger(0)) == null) {
            Logger2.error("updateRowPosition_ = " + currentColumn + " | " + 0);
        }

        setMaxColumnPosition(columnPosition);

        // Returns the previous current column.
        return currentColumn.getAndSet(columnPosition);
    }

    public void setMaxColumnPosition(int columnPosition) {
        // Only ever raises the maximum, never lowers it.
        if (maxColumn.get() < columnPosition) {
            Logger2.error("setMaxColumnPosition = " + maxColumn + " | " + 0);
            maxColumn.set(columnPosition);
        }
    }

    public int updateRowPosition(int columnPosition, int rowPosition) {
        Logger2.error("updateRowPosition = " + columnPosition + " | " + rowPosition);
        AtomicInteger row = counterFor(rowPositions, columnPosition);

        // Returns the row held before this call, which is 0 for a counter just created.
        return row.getAndSet(rowPosition);
    }

    public int updateMaxRowPosition(int columnPosition, int rowPosition) {
        Logger2.error("updateRowPosition = " + columnPosition + " | " + rowPosition);
        AtomicInteger max = counterFor(maxRowPositions, columnPosition);

        // The compare-and-set loop keeps the maximum from falling when callers race, and returns
        // the value seen before the call. Example: stored 4, rowPosition 7 sets 7 and returns 4;
        // rowPosition 3 leaves 4 and returns 4.
        while (true) {
            int current = max.get();
            if (rowPosition <= current || max.compareAndSet(current, rowPosition)) {
                return current;
            }
        }
    }

    private static AtomicInteger counterFor(ConcurrentHashMap<Integer, AtomicInteger> map, int key) {
        AtomicInteger fresh = new AtomicInteger(0);
        // putIfAbsent leaves one counter per key even when two threads race; the losing fresh
        // counter is dropped.
        AtomicInteger existing = map.putIfAbsent(key, fresh);
        return existing != null ? existing : fresh;
    }

    public int getCurrentColumn() {
        return currentColumn.get();
    }

    public int getMaxColumn() {
        return maxColumn.get();
    }

    public int getRowPosition(int columnPosition) {
        AtomicInteger row = rowPositions.get(columnPosition);
        return row != null ? row.get() : 0;
    }

    public int getMaxRowPosition(int columnPosition) {
        AtomicInteger max = maxRowPositions.get(columnPosition);
        return max != null ? max.get() : 0;
    }

    public boolean isFirstLoad() {
        return firstLoad.get();
    }

    /**
     * Returns true only for the first call after construction or reset, then leaves the flag
     * false; the result depends only on the stored flag.
     */
    public boolean consumeFirstLoad(boolean isFirstLoad) {
        return firstLoad.getAndSet(false);
    }

    public void reset() {
        rowPositions.clear();
        maxRowPositions.clear();
        lastVideo.getAndSet(null);
        currentColumn.getAndSet(0);
        maxColumn.getAndSet(0);
        firstLoad.getAndSet(true);
    }
}
