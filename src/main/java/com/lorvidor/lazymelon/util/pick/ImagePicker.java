/*
 * Prepares a camera-capture or gallery-pick intent, hands it to PickAct and reports the outcome to
 * a ResultCallback. Callers chain from(), then useCamera or useGallery, then setCallback, then
 * start, which throws if the callback is missing. start launches PickAct with the prepared intent
 * and the crop flag, then registers a local broadcast receiver for the "act_cb" action that
 * PickAct sends when it finishes. The receiver unregisters itself on the first broadcast and turns
 * it into RESULT_CANCELED, RESULT_FAILURE or RESULT_SUCCESS with the image file.
 */
package com.lorvidor.lazymelon.util.pick;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;

/**
 * Picker
 */

public final class ImagePicker {
    private ResultCallback callback;
    /**
     * Inner intent (camera or gallery) that PickAct will launch; set only by useCamera or
     * useGallery.
     */
    private Intent intent;
    private Activity activity;
    /**
     * Tells PickAct whether to run the crop step after the image is obtained.
     */
    private boolean clip;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker from(@NonNull Activity activity) {
        return new ImagePicker(activity);
    }

    private static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public ImagePicker useCamera(boolean crop) {
        clip = crop;
        intent = buildCameraIntent(createTempFile());
        return this;
    }

    public ImagePicker useGallery(boolean crop) {
        clip = crop;
        intent = buildGalleryIntent();
        return this;
    }

    public ImagePicker setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Camera output file, created once per picker and reused on later useCamera calls.
     */
    private File tempFile;

    private File createTempFile() {
        if (tempFile == null) {
            // The name carries whole seconds, e.g. currentTimeMillis 5250 gives
            // "tempUserIconCache_5.jpg".
            tempFile = new File(activity.getExternalCacheDir() + File.separator + "tempUserIconCache_" + System.currentTimeMillis() / 1000 + ".jpg");
        }
        return tempFile;
    }

    public void start() {
        if (activity == null || callback == null) {
            throw new IllegalArgumentException("Arg is Null !!!");
        }
        Intent intent = new Intent(activity, PickAct.class);
        intent.putExtra("over_intent", this.intent);
        intent.putExtra("is_clip", clip);
        activity.startActivity(intent);
        // The receiver is registered after startActivity; each start call adds its own receiver,
        // which removes itself after one broadcast.
        registerResultReceiver();
    }

    public static int RESULT_FAILURE = 1;
    public static int RESULT_CANCELED = 2;
    /**
     * Left at the int default of 0.
     */
    public static int RESULT_SUCCESS;

    private void registerResultReceiver() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                String path = intent.getStringExtra("cb_path");
                // The default RESULT_OK means only an explicit cancel code reaches this branch;
                // other non-OK codes come with an empty path and end as failure.
                if (intent.getIntExtra("result_code", Activity.RESULT_OK) == Activity.RESULT_CANCELED) {
                    callback.onResult(RESULT_CANCELED, null);
                    return;
                }
                // PickAct sends an empty string when it has no image, so an empty path or a file
                // that no longer exists means failure.
                if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                    callback.onResult(RESULT_FAILURE, null);
                } else {
                    callback.onResult(RESULT_SUCCESS, new File(path));
                }
            }
        }, new IntentFilter("act_cb"));
    }

    private Intent buildCameraIntent(File imageFile) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForFile(imageFile));
        // PickAct reads this extra back to find the captured file, since the capture result is
        // written to EXTRA_OUTPUT.
        intent.putExtra("cache_path", imageFile.getAbsolutePath());
        if (isNougatOrLater()) {
            // On N and later the output is a content URI, so the camera app needs read and write
            // grants to fill it.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        return intent;
    }

    private Intent buildGalleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
        return intent;
    }

    private Uri getUriForFile(File imageFile) {
        // The authority is the package name plus ".ImageFileProvider" and has to match the one the
        // provider is registered under; before N a plain file URI is used.
        return isNougatOrLater() ? ImageFileProvider.getUriForFile(activity, activity.getPackageName() + ".ImageFileProvider", imageFile) : Uri.fromFile(imageFile);
    }

    public interface ResultCallback {
        /**
         * imageFile is non-null only with RESULT_SUCCESS.
         */
        void onResult(int resultCode, File imageFile);
    }


}
