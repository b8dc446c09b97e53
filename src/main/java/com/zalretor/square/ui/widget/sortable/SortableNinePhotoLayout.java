/*
 * A three-column RecyclerView grid of photos whose cells the user can reorder by dragging. An
 * ItemTouchHelper wraps the inner callback, which asks the adapter whether a cell may be dragged,
 * moves the data when a cell is dropped elsewhere, and tints the held cell. An observer registered
 * on the adapter forwards every data change to the optional change listener. Shortly after
 * construction, child clipping is turned off on the grid and its ancestors.
 */
package com.zalretor.square.ui.widget.sortable;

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
import com.lorvidor.lazymelon.uhrn.photo_selector.MediaData;

import java.util.List;

public class SortableNinePhotoLayout extends RecyclerView {

    /**
     * Field initializers run after the RecyclerView super constructor, so getContext() is already
     * set here.
     */
    private SortableNineAdapter adapter = new SortableNineAdapter(getContext(), 9);
    private GridLayoutManager layoutManager;
    private ItemTouchHelper itemTouchHelper;

    private SortableCallback callback = new SortableCallback() {

        @Override
        public boolean isDragEnabled() {
            // Dragging needs both flags set and at least two items; with a single photo there is
            // nothing to reorder, so it returns false.
            return editable && sortable && adapter.getItemCount() > 1;
        }

        @Override
        public boolean canDragItem(int position) {
            return adapter.isItemDraggable(position);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            adapter.moveItem(fromPosition, toPosition);
        }

        @Override
        public void onItemSelectedChanged(RecyclerView.ViewHolder viewHolder, boolean isSelected) {
            if (viewHolder instanceof SortableViewHolder) {
                SortableViewHolder holder = (SortableViewHolder) viewHolder;
                if (holder.imageView != null) {
                    if (isSelected) {
                        // The tag holds the time the cell was picked up and is cleared again on
                        // release, so a non-null tag marks the cell currently held.
                        holder.imageView.setTag(System.currentTimeMillis());
                        holder.imageView.setColorFilter(0x60ffffff);
                    } else {
                        holder.imageView.clearColorFilter();
                        holder.imageView.setTag(null);
                    }
                }
            }
        }
    };
    private OnChangeListener changeListener;
    /**
     * The listener field is read each time a change arrives, so a listener set after construction
     * still receives later changes, and a null one is skipped.
     */
    private SortableDataObserver dataObserver = new SortableDataObserver(new OnChangeListener() {
        @Override
        public void onChanged() {
            if (changeListener != null) {
                changeListener.onChanged();
            }
        }
    });
    private boolean sortable = true;
    private boolean editable = true;
    private int spacing;

    public void setOnAddClickListener(OnAddClickListener listener) {
        adapter.setOnAddClickListener(listener);
    }

    public SortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public SortableNinePhotoLayout(Context context,
            @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortableNinePhotoLayout(Context context,
            @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Spacing is set before initView because the divider uses it; dp2px of 0 gives 0, so the
        // divider below gets 0 / 2 = 0.
        spacing = DensityUtil.dp2px(getContext(), 0.0f);
        initView();
        // At construction the view has no parent yet, so the ancestor walk is deferred until after
        // it has been added.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // getClipChildren exists only from API 18, so on older versions clipping is left
                // on here and in the ancestor walk.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && getClipChildren()) {
                    setClipChildren(false);
                }
                disableClipChildren(SortableNinePhotoLayout.this);
            }
        }, 100);
    }


    /**
     * Turns off child clipping on every parent up to the content view.
     */
    private void disableClipChildren(ViewGroup viewGroup) {
        // Recursion stops at the activity content view or at the first parent that is not a
        // ViewGroup, such as the root of the hierarchy.
        ViewParent parent = viewGroup.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            if (android.R.id.content == parentViewGroup.getId()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (parentViewGroup.getClipChildren()) {
                    parentViewGroup.setClipChildren(false);
                }
            }
            disableClipChildren(parentViewGroup);
        }
    }

    private void initView() {
        setOverScrollMode(OVER_SCROLL_NEVER);
        layoutManager = new GridLayoutManager(getContext(), 3);
        setLayoutManager(layoutManager);
        // Each cell gets half the spacing on its sides, so two neighbouring cells together leave
        // the full spacing between them.
        addItemDecoration(RecyclerGridDivider.create(spacing / 2));
        setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(
                new SortableItemTouchHelper<>(callback));
        itemTouchHelper.attachToRecyclerView(this);
        // Registered after setAdapter, so the observer watches the same adapter the grid displays.
        adapter.registerAdapterDataObserver(dataObserver);
        // With nested scrolling off, an enclosing scroll container does the scrolling instead of
        // this grid.
        setNestedScrollingEnabled(false);
    }

    public void setSortable(boolean sortable) {
        // Only read by isDragEnabled on the next drag attempt, so no rebind is needed here.
        this.sortable = sortable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // The rebind redraws the cells, and isDragEnabled reads the new flag on the next drag.
        adapter.notifyDataSetChanged();
    }

    public void setKeepPlusIcon(boolean keepPlusIcon) {
        adapter.setKeepPlusIcon(keepPlusIcon);
        adapter.notifyDataSetChanged();
    }

    @Deprecated
    public void setFrom(String from) {
        adapter.setFrom(from);
    }

    public List<MediaData> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }


    public interface OnAddClickListener {
        void onClick();
    }
}
