/*
 * Backs a grid of at most maxCount photo cells, optionally followed by one placeholder cell keyed
 * ITEM_KEY_PLUS. setData builds the list, getSelectedItems returns everything but the placeholder,
 * and the delete button edits the list in place, re-adding or dropping the placeholder. The
 * layout's drag callback drives moveItem and tags a dragged photo view, which the click handler
 * here checks. Each change to items is followed by a notify call.
 */
package com.lorvidor.lazymelon.square_ugc.view.sortable;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SortableNineAdapter extends RecyclerView.Adapter<SortableViewHolder> {
    // item key marking the "add" placeholder cell
    private static final long ITEM_KEY_PLUS = Long.MIN_VALUE;

    /**
     * Upper bound on photo cells; a placeholder is appended only while fewer photos than this are
     * present.
     */
    private int maxCount;
    private int columns = 3;
    private int thumbSize;

    private LinkedList<PhotoItem> items = new LinkedList<>();
    private String from;
    private boolean keepPlusIcon = false;
    private boolean editable = false;
    private boolean sortable;

    public SortableNineAdapter(Context context, int maxCount) {
        this.maxCount = maxCount;
        // columns stays 3 here, so the divisor is 6: a screen 1080 px wide gives 180 px
        // thumbnails, used as the load size and as the placeholder's width and height.
        thumbSize = ScreenSizeUtils.getScreenWidth(context) / (columns > 3 ? 8 : 6);
    }

    @Deprecated
    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * Example with maxCount 9: 5 items give 5 photos plus a placeholder, and 9 or more give the
     * first 9 with no placeholder. Null or empty data yields a lone placeholder only when
     * keepPlusIcon is set, and otherwise an empty grid.
     */
    public void setData(List<PhotoItem> data) {
        items.clear();
        if (data != null && !data.isEmpty()) {
            if (data.size() < maxCount) {
                items.addAll(data);
                if (sortable && hasVideo(data.get(0))) {
                    // 不显示加号按钮
                } else {
                    PhotoItem newPlus = new PhotoItem(ITEM_KEY_PLUS);
                    items.add(newPlus);
                }
            } else {
                items.addAll(data.subList(0, Math.min(maxCount, data.size())));
            }
        } else {
            if (keepPlusIcon) {
                PhotoItem newPlus = new PhotoItem(ITEM_KEY_PLUS);
                items.add(newPlus);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns a new list holding the same PhotoItem objects in display order, minus the
     * placeholder.
     */
    public List<PhotoItem> getSelectedItems() {
        ArrayList<PhotoItem> list = new ArrayList<>();
        for (PhotoItem it : items) {
            if (it.itemKey != ITEM_KEY_PLUS) {
                list.add(it);
            }
        }
        return list;
    }

    public void setKeepPlusIcon(boolean keepPlusIcon) {
        this.keepPlusIcon = keepPlusIcon;
        // Rebuilds from the current photos, so the placeholder appears or disappears at once.
        setData(getSelectedItems());
    }

    @Override
    public int getItemViewType(int position) {
        PhotoItem photoItem = items.get(position);
        // 1 for the placeholder and 0 for a photo; onCreateViewHolder and onBindViewHolder branch
        // on these values.
        return photoItem.itemKey == ITEM_KEY_PLUS ? 1 : 0;
    }

    @NonNull
    @Override
    public SortableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        SortableViewHolder holder;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.square_item_sortable_plus, parent, false);
            holder = new PlusViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.square_item_sortable_picture, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SortableViewHolder holder, int position) {
        int type = getItemViewType(position);

        Context context = holder.itemView.getContext();
        if (type == 0) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            PhotoItem photoItem = items.get(position);
            // remoteUrl wins when it is non-empty; localPath is used only otherwise and is loaded
            // as a File.
            String imageUrl = photoItem.localPath;
            if (!TextUtils.isEmpty(photoItem.remoteUrl)) {
                imageUrl = photoItem.remoteUrl;
            }
            // With neither address, the bind stops here, before any image load or click listener
            // is set.
            if (TextUtils.isEmpty(imageUrl)) {
                Toaster.show(context, "图片加载失败,地址失效");
                return;
            }

            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(com.rightpaddle.other.util.DisplayUtil.dpToPx(context,
                4.0F))).override(thumbSize).dontAnimate();
            if (!TextUtils.isEmpty(photoItem.remoteUrl)) {
                ImageLoader.with(context).load(imageUrl).apply(options).into(holder.photoView);
            } else {
                ImageLoader.with(context).load(new File(imageUrl)).apply(options).into(holder.photoView);
            }

            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a cell is dragged, the layout's callback stores a timestamp in
                    // photoView's tag, so a non-null tag means a drag is in progress.
                    if (holder.photoView.getTag() != null) {
                        // 拖动状态下，不触发绑定
                        return;
                    }
                    // indexOf gives the item's current position, because the bound position can be
                    // stale after moves or deletions.
                    bindPhotoView(itemHolder.photoView, items.indexOf(photoItem));
                }
            });
            itemHolder.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = items.indexOf(photoItem);
                    // -1 means the item was already removed; a full refresh brings the views back
                    // in line.
                    if (pos == -1) {
                        notifyDataSetChanged();
                        return;
                    }

                    // The size before removal sets the range that is rebound from pos to the old
                    // end, so later cells move up. With 4 photos and a placeholder, deleting index
                    // 1 rebinds positions 1 to 4.
                    int should = items.size();
                    items.remove(pos);
                    notifyItemRemoved(pos);
                    notifyItemRangeChanged(pos, should - pos);

                    // The placeholder comes back when the grid emptied with keepPlusIcon on, or
                    // when there is room and the last cell is a photo. Deleting one of 9 photos
                    // leaves 8 and puts a placeholder at index 8.
                    boolean shouldAddPlus = (items.isEmpty() && keepPlusIcon)
                        || (!items.isEmpty() && items.size() < maxCount && items.getLast().itemKey != ITEM_KEY_PLUS);
                    if (shouldAddPlus) {
                        PhotoItem newPlus = new PhotoItem(ITEM_KEY_PLUS);
                        items.add(newPlus);
                        notifyItemInserted(items.size() - 1);
                    } else if (!keepPlusIcon && items.size() == 1 && items.get(0).itemKey == ITEM_KEY_PLUS) {
                        // 表明只有一个 plus 按钮
                        items.clear();
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            PlusViewHolder plusHolder = (PlusViewHolder) holder;
            // The cast requires the placeholder layout to place photoView inside a RelativeLayout;
            // the cell is then sized to a thumbSize square.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) plusHolder.photoView.getLayoutParams();
            lp.width = thumbSize;
            lp.height = thumbSize;
            plusHolder.photoView.setLayoutParams(lp);
            plusHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    private boolean hasVideo(PhotoItem data) {
        if (data == null) {
            return false;
        }
        return data.mimeType != null && data.mimeType.contains("video");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isPlusItem(int position) {
        return items.get(position).itemKey == ITEM_KEY_PLUS;
    }

    public void moveItem(int fromPosition, int toPosition) {
        // Adjacent swaps shift the items between the two positions by one, like a remove and
        // insert: moving 0 to 2 turns A,B,C into B,A,C and then B,C,A.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    public class ItemViewHolder extends SortableViewHolder {
        ImageView deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.iv_item_nine_photo_delete);
        }
    }

    public class PlusViewHolder extends SortableViewHolder {
        public PlusViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void bindPhotoView(ImageView photoView, int position) {
    }
}
