// Stand-in for PictureSelector (com.luck.picture.lib; the served v2.7.3 is androidx-based and this
// app is on the support library): the entry point bound to the activity that gets the result.
package com.luck.picture.lib;

import android.app.Activity;

public final class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** mimeType: 0 all, 1 images, 2 videos, 3 audio (PictureMimeType's values). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }
}
