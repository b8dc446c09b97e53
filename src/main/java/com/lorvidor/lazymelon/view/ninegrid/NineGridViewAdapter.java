/*
 * Supplies NineGridView with its image list, the ImageView for each cell and the click behaviour;
 * the grid reads getImageInfo when setAdapter runs, again for the overflow count, and on every
 * click.
 */
package com.lorvidor.lazymelon.view.ninegrid;

import android.content.Context;
import android.widget.ImageView;

import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.zalretor.android.jarvis.R;

import java.io.Serializable;
import java.util.List;

public abstract class NineGridViewAdapter implements Serializable {

    protected Context context;
    private List<MessageResourceInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<MessageResourceInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    /**
     * Default cell: a center-cropped view showing the gray placeholder until its thumbnail loads.
     */
    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackground(null);
        imageView.setImageResource(R.drawable.bg_e6e6e6);
        return imageView;
    }


    /**
     * Does nothing by default; subclasses override it to react to a tap on the cell at index.
     */
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<MessageResourceInfo> imageInfo) {
    }

    public List<MessageResourceInfo> getImageInfo() {
        return this.imageInfo;
    }

    /**
     * Changes the grid only after setAdapter is called again, although clicks already receive the
     * new list.
     */
    public void setImageInfoList(List<MessageResourceInfo> imageInfoList) {
        this.imageInfo = imageInfoList;
    }

}
