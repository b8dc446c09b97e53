package com.lorvidor.lazymelon;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;

import uhuh.ugc.shark.UgcEditActivity;

/**
 * The camera entry of the UGC flow: records a video with the camera and hands it, with the
 * category it came with, to the editor.
 */
public class UGCActivity extends BaseActivity {

    private static final int REQUEST_RECORD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent record = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (record.resolveActivity(getPackageManager()) == null) {
            Toaster.show(this, "无法打开相机");
            finish();
            return;
        }
        if (savedInstanceState == null) {
            startActivityForResult(record, REQUEST_RECORD);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = resultCode == RESULT_OK && data != null ? videoPath(data.getData()) : null;
        if (path != null) {
            Intent edit = new Intent(this, UgcEditActivity.class);
            edit.putExtra("ugc_video_path", path);
            edit.putExtra("category_id", getIntent().getIntExtra("category_id", 1));
            edit.putExtra("category", getIntent().getStringExtra("category"));
            startActivity(edit);
        }
        finish();
    }

    private String videoPath(Uri uri) {
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
