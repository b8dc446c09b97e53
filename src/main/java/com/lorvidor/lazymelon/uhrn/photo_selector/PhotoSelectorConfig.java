/*
 * A fluent wrapper around PictureSelector's gallery. Each setter stores an option and returns
 * this, so calls chain, and open(activity, mimeType) creates the selector for that activity and
 * launches the gallery. The defaults allow one to nine items, with crop and compression on and a
 * rectangular crop frame. The selection comes back to the activity's onActivityResult with request
 * code 188.
 */
package com.lorvidor.lazymelon.uhrn.photo_selector;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectorConfig {

    /**
     * Assigned only in open, so openPicker depends on open having run first.
     */
    private PictureSelector pictureSelector;

    private int maxSelectNum = 9;
    private int minSelectNum = 1;

    private boolean enableCrop = true;
    private boolean compress = true;

    /**
     * When true, the crop shows a dimmed circular layer, and the frame and grid are hidden to suit
     * it.
     */
    private boolean circleCrop = false;

    /**
     * Passed to the gallery as the preselection, and it starts empty.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();

    public PhotoSelectorConfig setMaxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PhotoSelectorConfig setMinSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PhotoSelectorConfig setEnableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PhotoSelectorConfig setCompress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PhotoSelectorConfig setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    /**
     * Combines the stored limits and flags with fixed options: three columns, camera entry,
     * previews, no GIFs, free-style cropping and silent clicks.
     */
    private void openPicker(final int mimeType) {
        pictureSelector.openGallery(mimeType)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(minSelectNum)
                .imageSpanCount(3)
                .selectionMode(2)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(true)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(enableCrop)
                .compress(compress)
                .synOrAsy(false)
                .glideOverride(160, 160)
                .hideBottomControls(true)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(circleCrop)
                .showCropFrame(!circleCrop)
                .showCropGrid(!circleCrop)
                .openClickSound(false)
                .selectionMedia(selectedMedia)
                .minimumCompressSize(300)
                .forResult(188);
    }

    /**
     * Each call creates a new selector bound to the given activity, so the result goes to that
     * activity and not to an earlier one.
     */
    public void open(Activity activity, int mimeType) {
        pictureSelector = PictureSelector.create(activity);
        openPicker(mimeType);
    }
}
