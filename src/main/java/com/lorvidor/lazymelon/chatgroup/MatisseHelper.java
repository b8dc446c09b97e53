package com.lorvidor.lazymelon.chatgroup;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the image picker for one still image (no gif); the result comes back through
 * Matisse.obtainResult in onActivityResult.
 */
public class MatisseHelper {

    public static void openForSingleStaticImageSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png", "image/webp"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
        activity.startActivityForResult(intent, requestCode);
    }
}
