// Stand-in for PictureSelector (com.luck.picture.lib): the picker's options. Without the library's
// own gallery screen, forResult opens the system picker for the chosen media type, allowing
// several items when more than one may be picked; the result goes to the activity's
// onActivityResult with the given request code. The display options are accepted and unused.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int n) { maxSelectNum = n; return this; }
    public PictureSelectionModel minSelectNum(int n) { return this; }
    public PictureSelectionModel imageSpanCount(int n) { return this; }
    public PictureSelectionModel selectionMode(int mode) { return this; }
    public PictureSelectionModel previewImage(boolean b) { return this; }
    public PictureSelectionModel previewVideo(boolean b) { return this; }
    public PictureSelectionModel enablePreviewAudio(boolean b) { return this; }
    public PictureSelectionModel isCamera(boolean b) { return this; }
    public PictureSelectionModel isZoomAnim(boolean b) { return this; }
    public PictureSelectionModel enableCrop(boolean b) { return this; }
    public PictureSelectionModel compress(boolean b) { return this; }
    public PictureSelectionModel synOrAsy(boolean b) { return this; }
    public PictureSelectionModel glideOverride(int w, int h) { return this; }
    public PictureSelectionModel hideBottomControls(boolean b) { return this; }
    public PictureSelectionModel isGif(boolean b) { return this; }
    public PictureSelectionModel freeStyleCropEnabled(boolean b) { return this; }
    public PictureSelectionModel circleDimmedLayer(boolean b) { return this; }
    public PictureSelectionModel showCropFrame(boolean b) { return this; }
    public PictureSelectionModel showCropGrid(boolean b) { return this; }
    public PictureSelectionModel openClickSound(boolean b) { return this; }
    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) { return this; }
    public PictureSelectionModel minimumCompressSize(int kb) { return this; }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType == 1 ? "image/*" : mimeType == 2 ? "video/*" : mimeType == 3 ? "audio/*" : "*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
