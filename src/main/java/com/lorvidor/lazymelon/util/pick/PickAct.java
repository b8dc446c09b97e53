/*
 * Relay activity that runs the intent built by ImagePicker, optionally follows it with a system
 * crop, and broadcasts the resulting path on "act_cb" before finishing. handleIntent reads the
 * wrapped intent and crop flag and starts it with request code 101 for camera capture or 102
 * otherwise. onActivityResult finds the image file (from cache_path for the camera, from the
 * MediaStore DATA column for the gallery), then either starts a crop with request 103 or reports
 * the file. A crop result or any non-OK result goes straight to sendResult, which broadcasts and
 * finishes.
 */
package com.lorvidor.lazymelon.util.pick;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.File;

/**
 * Pick中转
 */

public class PickAct extends Activity {
    /**
     * Crop output file, created lazily by createTempUri and checked when request 103 returns.
     */
    private File tempFile;
    /**
     * Absolute path of the camera output file, taken from the wrapped intent's "cache_path" extra;
     * null for gallery picks.
     */
    private String cachePath;
    private boolean clip = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A re-delivered intent restarts the flow with its own wrapped intent and flags.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        Intent overIntent = intent.getParcelableExtra("over_intent");
        // Without a usable wrapped intent the activity finishes without broadcasting anything.
        if (overIntent == null || TextUtils.isEmpty(overIntent.getAction())) {
            finish();
            return;
        }
        clip = intent.getBooleanExtra("is_clip", false);
        cachePath = overIntent.getStringExtra("cache_path");
        startActivityForResult(overIntent, overIntent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE) ? 101 : 102);
    }

    /**
     * Asks a system crop activity for a 1:1, 750x750 PNG written to tempFile; return-data is false
     * so the result is read from that file, not from the returned intent.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (ImageFileProvider.isNougatOrLater()) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true"); // 剪切
        intent.putExtra("aspectX", 1); // 长宽比为1:1
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 750); // 图片输出规格
        intent.putExtra("outputY", 750);
        intent.putExtra("scale", true); // 支持缩放
        intent.putExtra("scaleUpIfNeeded", true);// 支持放大
        intent.putExtra("return-data", false); // 输出是否是只包含数据的值
        // The crop output target is the plain file URI from createTempUri, on every Android
        // version.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        intent.putExtra("noFaceDetection", true); // 回避面部检测
        try {
            startActivityForResult(intent, 103);
        } catch (ActivityNotFoundException e) {
            // With no crop activity installed, a failure is broadcast with an empty path.
            sendResult(null);
        }
    }

    private Uri createTempUri() {
        if (tempFile == null) {
            // Names use whole seconds, as in ImagePicker, e.g. 5250 ms gives
            // "tempClipCache_5.png".
            tempFile = new File(getExternalCacheDir() + File.separator + "tempClipCache_" + System.currentTimeMillis() / 1000 + ".png");
        }
        return Uri.fromFile(tempFile);
    }

    private Uri toUri(File file) {
        // On N and later the crop input is shared through the provider with the same authority
        // ImagePicker uses; earlier versions use a file URI.
        return ImageFileProvider.isNougatOrLater() ? ImageFileProvider.getUriForFile(this, getPackageName() + ".ImageFileProvider", file) : Uri.fromFile(file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are passed on with their own code so ImagePicker can tell a cancel apart
        // from a failure.
        if (resultCode == RESULT_OK) {
            if (101 == requestCode) {
                // A capture with no recorded path cannot be located, so it is reported as failure.
                if (TextUtils.isEmpty(cachePath)) {
                    sendResult(null);
                } else if (clip) {
                    cropImage(toUri(new File(cachePath)));
                } else {
                    sendResult(new File(cachePath));
                }
            } else if (102 == requestCode) {
                // The gallery returns the picked item's content URI in the result data.
                Uri originalUri = data.getData();
                if (originalUri == null) {
                    sendResult(null);
                    return;
                }
                final String path = getPathFromUri(this, originalUri);
                // An empty path, or one ending in ".mp4", is reported as failure rather than
                // returned as an image.
                if (TextUtils.isEmpty(path) || path.endsWith(".mp4")) {
                    sendResult(null);
                } else {
                    if (clip) {
                        cropImage(toUri(new File(path)));
                    } else {
                        sendResult(new File(path));
                    }
                }
            } else if (103 == requestCode) {
                // The crop counts as successful only if its output file was actually written.
                if (tempFile != null && tempFile.exists()) {
                    sendResult(tempFile);
                } else {
                    sendResult(null);
                }
            }
        } else {
            sendResult(null, resultCode);
        }
    }

    /**
     * Queries the URI with a null projection and reads the DATA column of the first row. Returns
     * null when the cursor is null, has no rows, or any exception is thrown; the cursor is closed
     * in finally on every path.
     */
    private String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    private void sendResult(final File image) {
        sendResult(image, RESULT_OK);
    }

    private void sendResult(final File image, int resultCode) {
        Intent intent = new Intent("act_cb");
        // An empty string stands for no image, which ImagePicker treats as failure.
        intent.putExtra("cb_path", image == null ? "" : image.getAbsolutePath());
        intent.putExtra("result_code", resultCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Finishing right after the broadcast keeps this activity from lingering once a result is
        // sent.
        finish();
    }

}
