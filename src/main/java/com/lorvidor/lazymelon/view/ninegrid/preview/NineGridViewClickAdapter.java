package com.lorvidor.lazymelon.view.ninegrid.preview;

import android.content.Context;

import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.view.ninegrid.NineGridView;
import com.lorvidor.lazymelon.view.ninegrid.NineGridViewAdapter;

import java.util.List;

/**
 * NineGridView adapter that passes a tile click, with the tile's position and image, to its callback.
 */
public class NineGridViewClickAdapter extends NineGridViewAdapter {

    private ClickCallBack clickCallBack;

    public NineGridViewClickAdapter(Context context, List<MessageResourceInfo> imageInfo) {
        super(context, imageInfo);
    }

    public NineGridViewClickAdapter setClickCallBack(ClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
        return this;
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<MessageResourceInfo> imageInfo) {
        if (clickCallBack != null) {
            MessageResourceInfo info = imageInfo.get(index);
            clickCallBack.onImageClick(index, info);
            clickCallBack.onItemClick(index, info);
        }
    }

    public interface ClickCallBack {
        default void onImageClick(int position, MessageResourceInfo info) {
        }

        default void onItemClick(int position, MessageResourceInfo info) {
        }
    }
}
