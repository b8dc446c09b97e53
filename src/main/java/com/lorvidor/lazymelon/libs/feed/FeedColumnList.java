/*
 * Keeps the ordered list of feed columns, builds new columns from video lists at given indexes,
 * and tracks an enabled flag, an editing flag and a selected column index, with -1 meaning none.
 * removeSelected and mergeSelectedNext act on the selected column and clear both the selection and
 * editing afterwards. removeVideo runs only while editing is on.
 */
package com.lorvidor.lazymelon.libs.feed;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeedColumnList {
    public ArrayList<FeedColumn> columns;
    boolean enabled = false;
    private int selectedIndex = -1;
    private boolean editing = false;

    public FeedColumnList() {
        columns = new ArrayList<>();
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns this so the call can be chained.
     */
    public FeedColumnList setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Each video becomes its own one-video column, appended at the end.
     */
    public void addVideos(List<VideoData> data) {
        for (int i = 0; i < data.size(); i++) {
            VideoData v = data.get(i);
            FeedColumn column = new FeedColumn(v);
            this.columns.add(column);
        }
    }

    public void insertColumn(int position, List<VideoData> data) {
        // position may equal the size, which appends; null data or a larger position leaves the
        // list unchanged.
        if (data == null || position > columns.size()) {
            return;
        }
        FeedColumn column = new FeedColumn(data);

        if (position == columns.size()) {
            columns.add(column);
        } else {
            columns.add(position, column);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the value just assigned.
     */
    public boolean setEditing(boolean editing) {
        return this.editing = editing;
    }

    public void insertColumnWithPosition(int position, List<VideoData> data, int categoryId) {
        if (data == null || position > columns.size()) {
            return;
        }
        // Starts at position 0 rather than 1, and the fallback id gives the column a category even
        // while data is empty.
        FeedColumn column = new FeedColumn(data, 0);
        column.setFallbackCategoryId(categoryId);

        if (position == columns.size()) {
            columns.add(column);
        } else {
            columns.add(position, column);
        }
    }

    public void removeSelected() {
        if (selectedIndex == -1 || columns == null) return;
        columns.remove(selectedIndex);
        selectedIndex = -1;
        editing = false;
    }

    public void mergeSelectedNext() {
        if (selectedIndex == -1 || columns == null) return;
        // The next column takes over the selected slot and its old slot is removed, so only the
        // next column's videos remain. With no next column nothing changes and the selection
        // stays.
        if (selectedIndex + 1 < columns.size()) {
            FeedColumn nextColumn = columns.get(selectedIndex + 1);
            this.columns.set(selectedIndex, nextColumn);
            columns.remove(selectedIndex + 1);

            selectedIndex = -1;
            editing = false;
        }

    }

    public void removeVideo(long id) {

        if (!editing || selectedIndex == -1 || columns == null) {
            return;
        }

        FeedColumn column = columns.get(selectedIndex);
        if (column == null || column.getVideos() == null) {
            return;
        }
        // When the column holds at most one video, the whole column is removed, whether or not
        // that video has the id.
        if (column.getVideos().size() <= 1) {
            removeSelected();
            return;
        }
        // The copy-on-write iterator walks a snapshot, so removing from the list inside the loop
        // does not disturb it; every video with a matching id is removed.
        Iterator<VideoData> i = column.getVideos().iterator();
        while (i.hasNext()) {
            VideoData v = i.next();
            if (v.getVid() == id) {
                column.getVideos().remove(v);
            }
        }
    }

    /**
     * Returns the column's position rather than its video count, or 0 for an index past the end.
     */
    public int getColumnVideoCount(int index) {
        if (columns.size() < 1 || index >= columns.size()) {
            return 0;
        }
        return this.columns.get(index).getPosition();
    }

    public FeedColumn getColumn(int index) {
        // An out-of-range index gets a fresh empty column rather than null, so callers can call
        // methods on the result directly.
        if (columns.size() == 0 || index >= columns.size()) return new FeedColumn(new ArrayList<VideoData>());
        return this.columns.get(index);
    }

    public VideoData getVideo(int index) {
        // The column's 1-based position picks its current video: position 3 reads index 2, and a
        // position past the video count yields null from FeedColumn.getVideo.
        int count = getColumnVideoCount(index);
        if (count < 1) {
            return null;
        }
        return getColumn(index).getVideo(count - 1);
    }

    public ArrayList<FeedColumn> getColumns() {
        return columns;
    }

    public int getColumnCount() {
        return columns.size();
    }

    public void clearColumns() {
        // Each column's videos are cleared first because getVideos hands out the live lists, so
        // anyone holding those lists sees them emptied too.
        if (columns != null) {
            for (FeedColumn column : columns) {
                column.clearVideos();
            }
            columns.clear();
        }
    }
}
