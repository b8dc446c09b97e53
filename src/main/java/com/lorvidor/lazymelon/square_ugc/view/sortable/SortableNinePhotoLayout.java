/*
 * A three-column RecyclerView grid that owns a SortableNineAdapter holding at most 9 photos. It
 * attaches an ItemTouchHelper built from touchCallback for drag reordering, and registers an
 * observer that forwards adapter data changes to the caller's OnChangeListener. The drag callback
 * reads the editable and sortable flags at call time and marks the dragged cell through its photo
 * view's tag. Most setters delegate to the adapter.
 */
package com.lorvidor.lazymelon.square_ugc.view.sortable;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lorvidor.lazymelon.commonlib.DensityUtil;

import java.util.List;

public class SortableNinePhotoLayout extends RecyclerView {
    private GridLayoutManager layoutManager;
    private ItemTouchHelper touchHelper;
    /**
     * Field initializers run after the RecyclerView constructor returns, so getContext() is
     * already set here.
     */
    private SortableNineAdapter adapter = new SortableNineAdapter(getContext(), 9);
    private OnChangeListener changeListener;

    private DragCallback touchCallback = new DragCallback() {

        @Override
        public boolean isDragEnabled() {
            // The count includes the placeholder, so one photo plus the placeholder already allows
            // dragging.
            return editable && sortable && adapter.getItemCount() > 1;
        }

        @Override
        public boolean isPlusPosition(int position) {
            return adapter.isPlusItem(position);
        }

        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            adapter.moveItem(fromPosition, toPosition);
        }

        @Override
        public void onItemSelectedChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected) {
            if (viewHolder instanceof SortableViewHolder) {
                SortableViewHolder holder = (SortableViewHolder) viewHolder;
                if (holder.photoView == null) {
                    return;
                }
                if (isSelected) {
                    // A non-null tag tells the adapter's click listener that this cell is being
                    // dragged; it is cleared on release.
                    holder.photoView.setTag(System.currentTimeMillis());
                    holder.photoView.setColorFilter(0x60FFFFFF);
                } else {
                    holder.photoView.clearColorFilter();
                    holder.photoView.setTag(null);
                }
            }
        }
    };

    /**
     * Whatever listener is set at the time of a change receives it; with none set, the change is
     * dropped.
     */
    private SortableDataObserver dataObserver = new SortableDataObserver(new OnChangeListener() {
        @Override
        public void onDataChanged() {
            if (changeListener != null) {
                changeListener.onDataChanged();
            }
        }
    });

    private int spacing;
    /**
     * Declared after touchCallback but read only when its methods run, so declaration order does
     * not matter.
     */
    private boolean sortable = true;
    private boolean editable = true;

    public SortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public SortableNinePhotoLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortableNinePhotoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // spacing must be set before initLayout, which hands half of it to the grid divider.
        spacing = DensityUtil.dpToPx(getContext(), 4.0F);
        initLayout();
        // After 100 ms, clipping is turned off on this view and on each ancestor below the content
        // frame, letting children draw outside their parents' bounds.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // getClipChildren exists from API 18, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (getClipChildren()) {
                        setClipChildren(false);
                    }
                }
                disableClipChildren(SortableNinePhotoLayout.this);
            }
        }, 100);

    }

    private void disableClipChildren(ViewGroup viewGroup) {
        ViewParent viewParent = viewGroup.getParent();
        if (viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;
            // The walk stops at the android.R.id.content frame, which keeps clipping, or at the
            // first parent that is not a ViewGroup.
            if (android.R.id.content == parent.getId()) {
                return;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (parent.getClipChildren()) {
                        parent.setClipChildren(false);
                    }
                }
                // 递归
                disableClipChildren(parent);
            }
        }
    }

    private void initLayout() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        layoutManager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(layoutManager);

        RecyclerGridDivider divider = RecyclerGridDivider.ofSpacing(spacing / 2);
        addItemDecoration(divider);

        setAdapter(adapter);

        SortableItemTouchHelper<SortableViewHolder> cb = new SortableItemTouchHelper(touchCallback);
        touchHelper = new ItemTouchHelper(cb);
        touchHelper.attachToRecyclerView(this);

        adapter.registerAdapterDataObserver(dataObserver);

        setNestedScrollingEnabled(false);
    }

    public void setSortable(boolean sortable) {
        // Affects only drag permission; the adapter's own sortable flag is separate, and no
        // refresh is made.
        this.sortable = sortable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Refreshes the cells; isDragEnabled reads the new value on its next call.
        adapter.notifyDataSetChanged();
    }

    public void setData(List<PhotoItem> list) {
        adapter.setData(list);
    }


    public void setKeepPlusIcon(boolean keepPlusIcon) {
        adapter.setKeepPlusIcon(keepPlusIcon);
        adapter.notifyDataSetChanged();
    }

    @Deprecated
    public void setFrom(String from) {
        adapter.setFrom(from);
    }

    public List<PhotoItem> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }
}
