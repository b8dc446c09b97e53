/*
 * Shows a message's images as a grid of ImageViews, one per item, capped at maxSize. setAdapter
 * trims the list, chooses rows and columns, reuses cached ImageViews by position and starts
 * thumbnail loads through ImageLoader2. onMeasure then sizes the cells from the available width
 * and the image count, and onLayout places the children in row-major order. displayedImages,
 * rowCount, columnCount, itemSize and itemHeight are shared by these steps, so measuring and
 * layout rely on setAdapter having run first. A generation counter lets only the load callbacks of
 * the latest setAdapter call change the views.
 */
package com.lorvidor.lazymelon.view.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class NineGridView extends ViewGroup {

    /**
     * These defaults are in dp; the constructor converts them to px before styled attributes can
     * override them.
     */
    private int gridSpacing = 3;
    private int singleImageSize = 250;
    private float singleImageRatio = 1.0F;
    /**
     * Caps how many images are shown; zero or a negative value disables the cap in setAdapter.
     */
    private int maxSize = 9;
    /**
     * Mode 1 shows exactly four images as a 2x2 grid instead of three columns.
     */
    private int layoutMode = 1;

    /**
     * Set by setAdapter and read by onMeasure and onLayout.
     */
    private int columnCount;
    private int rowCount;
    /**
     * itemSize is the cell width and itemHeight the cell height; they differ only for a single
     * image with known dimensions.
     */
    private int itemHeight;
    private int itemSize;

    /**
     * Cache of views by position, kept across setAdapter calls so each view and its click listener
     * are reused for the same index.
     */
    private List<ImageView> imageViews;
    /**
     * The possibly truncated list that was last bound; it is null until the first setAdapter call,
     * and onLayout then places nothing.
     */
    private List<MessageResourceInfo> displayedImages;
    private NineGridViewAdapter adapter;
    /**
     * Incremented on each setAdapter call; load callbacks compare their captured value with it to
     * ignore results from earlier bindings.
     */
    private int loadGeneration;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 默认值按 dp 换算成 px
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        gridSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,gridSpacing,dm);
        singleImageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,singleImageSize,dm);

        // Indices read here: 0 spacing, 1 maxSize, 2 layoutMode, 3 single-image ratio, 4
        // single-image size; an absent attribute keeps the converted default.
        TypedArray arr = context.obtainStyledAttributes(attrs, com.lorvidor.lazymelon.commonlib.R.styleable.NineGridView);
        gridSpacing = (int) arr.getDimension(0, gridSpacing);
        singleImageSize = arr.getDimensionPixelSize(4, singleImageSize);
        singleImageRatio = arr.getFloat(3, singleImageRatio);
        maxSize = arr.getInt(1, maxSize);
        layoutMode = arr.getInt(2, layoutMode);
        arr.recycle();

        imageViews = new ArrayList<>();

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size set by the super call is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        // 57dp is reserved in addition to the padding; for example, a 1080px width with no padding
        // at density 3 gives 1080 - 171 = 909px.
        int availableWidth = width - getPaddingLeft() - getPaddingRight() - DensityUtil.dpToPx(getContext(),57.0F);
        int height = 0;
        if (displayedImages != null && displayedImages.size() > 0) {
            if (displayedImages.size() == 1) {
                // An image without known dimensions is shown as a square as wide as the available
                // width.
                if (displayedImages.get(0).getWidth() == 0 || displayedImages.get(0).getHeight() == 0){
                    itemSize = availableWidth;
                    itemHeight = itemSize;
                }else{
                    // Otherwise the long side is capped at the smaller of singleImageSize and
                    // availableWidth, and the short side keeps the aspect ratio: with a 750px cap,
                    // 800x400 becomes 750x375 and 400x800 becomes 375x750.
                    itemSize = singleImageSize > availableWidth ? availableWidth : singleImageSize;
                    if (displayedImages.get(0).getWidth() > displayedImages.get(0).getHeight()){
                        itemHeight = (int) (itemSize * displayedImages.get(0).getHeight() * 1.0f / displayedImages.get(0).getWidth());
                    }else{
                        itemHeight = itemSize;
                        itemSize = (int) (itemHeight * displayedImages.get(0).getWidth() * 1.0f / displayedImages.get(0).getHeight());
                    }
                }


            } else {
                // Several images always get a third of the width per cell, so a 2x2 layout of four
                // images fills two thirds of the row; with 909px and 9px spacing, (909 - 18) / 3 =
                // 297.
                itemSize = (availableWidth - gridSpacing * 2) / 3;
                itemHeight = itemSize;
            }

            // The grid is wrapped exactly: two rows of 297px with 9px spacing give 603px plus
            // padding. With no images the height is 0 and the width stays at the spec size.
            height = itemHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
            width = itemSize * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (displayedImages == null) return;
        for (int i = 0, z = displayedImages.size(); i < z; i++) {
            ImageView iv = (ImageView) getChildAt(i);

            // With three columns, child 4 sits in row 1, column 1, at left = padding + 306 for
            // 297px cells and 9px spacing.
            int rowNum = i / columnCount;
            int columnNum = i % columnCount;

            int left = getPaddingLeft() + columnNum * (itemSize + gridSpacing);
            int top = getPaddingTop() + rowNum * (itemHeight + gridSpacing);
            int right = left + itemSize;
            int bottom = top + itemHeight;

            iv.layout(left, top, right, bottom);
        }
    }

    /**
     * Must be called for anything to show; a null or empty list hides the view and leaves the
     * existing children as they are.
     */
    public void setAdapter(@NonNull NineGridViewAdapter adapter) {
        this.adapter = adapter;

        List<MessageResourceInfo> imagesInfo = adapter.getImageInfo();
        if (imagesInfo == null || imagesInfo.isEmpty()) {
            setVisibility(GONE);
            return;
        } else {
            setVisibility(VISIBLE);

            int imageSize = imagesInfo.size();

            // For example, 12 images with maxSize 9 are cut to 9; rowCount is the size divided by
            // 3 and rounded up, so 7 images give 3 rows.
            if (maxSize > 0 && imageSize > maxSize) {
                imagesInfo = imagesInfo.subList(0, maxSize);
                imageSize = imagesInfo.size();
            }
            rowCount = (imageSize % 3 == 0 ? imageSize / 3 : imageSize / 3 + 1);
            columnCount = 3;

            if (layoutMode == 1 && imageSize == 4) {
                rowCount = 2;
                columnCount = 2;
            }
            // The first binding adds one view per image; later bindings remove surplus children
            // from the end or add the missing positions, so child i matches image i. This relies
            // on displayedImages still holding the previous list at this point.
            if (displayedImages == null) {
                ImageView iv;
                for (int i = 0; i < imageSize; i++) {
                    iv = obtainImageView(i);
                    if (iv == null) {
                        return;
                    }
                    addView(iv, generateDefaultLayoutParams());
                }
            } else {
                int oldViewCount = displayedImages.size();
                if (oldViewCount > imageSize) {
                    removeViews(imageSize, oldViewCount - imageSize);
                } else if (oldViewCount < imageSize) {
                    ImageView iv;
                    for (int i = oldViewCount; i < imageSize; i++) {
                        iv = obtainImageView(i);
                        if (iv == null) {
                            return;
                        }
                        addView(iv, generateDefaultLayoutParams());
                    }
                }
            }

            // When images were cut off, the last visible cell, if it is a NineGridViewWrapper,
            // shows how many are hidden: 12 images with maxSize 9 give 3.
            if (adapter.getImageInfo().size() > maxSize) {
                View child = getChildAt(maxSize - 1);
                if (child instanceof NineGridViewWrapper) {
                    NineGridViewWrapper wrapper = (NineGridViewWrapper) child;
                    wrapper.setMoreNum(adapter.getImageInfo().size() - maxSize);
                }
            }
            displayedImages = imagesInfo;

            requestLayout();

            int currentSize = displayedImages.size();
            // Captured for each binding, so a callback from an earlier setAdapter call, for
            // example after the view was rebound to another message, cannot overwrite the current
            // thumbnails.
            final int requestGeneration = ++loadGeneration;

            for (int i =0;i<currentSize;i++) {
                ImageView imageView = (ImageView) getChildAt(i);
                ImageLoader2.with(imageView).load(displayedImages.get(i).getThumbnail_url())
                    .listener(new RequestListener() {
                        @Override public boolean onLoadFailed(@Nullable final GlideException e,
                            final Object model, final Target target, final boolean isFirstResource) {

                            // A failed load shows a gray background with a centered broken-image
                            // icon.
                            if (imageView != null && requestGeneration == loadGeneration) {
                                imageView.setBackground(getResources().getDrawable(R.drawable.bg_e6e6e6));
                                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                imageView.setImageResource(R.drawable.chatroom_img_bg_broken);
                            }
                            return false;
                        }

                        @Override public boolean onResourceReady(final Object resource, final Object model,
                            final Target target, final DataSource dataSource, final boolean isFirstResource) {
                            return applyDrawable((Drawable) resource, model, target, dataSource, isFirstResource);
                        }

                        public boolean applyDrawable(Drawable drawable, Object object, Target<Drawable> target,
                            final DataSource dataSource, final boolean isFirstResource) {
                            // A successful load switches to center crop and clears the placeholder
                            // background; both callbacks return false, which leaves the event
                            // unconsumed for Glide.
                            if (requestGeneration != loadGeneration) {
                                return false;
                            }
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageDrawable(drawable);
                            imageView.setBackground(null);
                            return false;
                        }

                    }).submit();
            }
        }

    }

    /**
     * A view beyond the cache is created by the adapter and gets a click listener bound to its
     * position; a click passes the adapter's full, untruncated list.
     */
    private ImageView obtainImageView(final int position) {
        ImageView imageView;

        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            imageView = adapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, position, adapter.getImageInfo());
                }
            });
            imageViews.add(imageView);
        }

        return imageView;
    }


    /**
     * The setters only change fields: spacing and single-image size take effect at the next
     * measure, and maxSize at the next setAdapter call.
     */
    public void setGridSpacing(int gridSpacing) {
        this.gridSpacing = gridSpacing;
    }


    public void setSingleImageSize(int singleImageSize) {
        this.singleImageSize = singleImageSize;
    }

    public void setSingleImageRatio(float singleImageRatio) {
        this.singleImageRatio = singleImageRatio;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }


    public int getMaxSize() {
        return this.maxSize;
    }

}
