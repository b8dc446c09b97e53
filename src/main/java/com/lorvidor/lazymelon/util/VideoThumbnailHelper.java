package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.lorvidor.lazymelon.param.VideoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's videos for the UGC album grid (MediaStore, newest first), and their thumbnails saved
 * as EMConstant.tempDirPath + the video's file name with ".jpg", where UGCHostActivity looks for them.
 */
public class VideoThumbnailHelper {

    private static final String[] PROJECTION = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

    public VideoThumbnailHelper(Context context) {
        new File(EMConstant.tempDirPath).mkdirs();
    }

    public List<VideoEntity> queryVideos(Context context) throws IOException {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            throw new IOException("media store unavailable");
        }
        List<VideoEntity> videos = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                VideoEntity video = new VideoEntity();
                video.setVideoId(cursor.getLong(0));
                video.setLocalUrl(cursor.getString(1));
                video.setDuration(cursor.getLong(2));
                video.setVideoLength(cursor.getLong(3));
                videos.add(video);
            }
        } finally {
            cursor.close();
        }
        return videos;
    }

    public static void saveThumbnail(Bitmap bitmap, String filePath) throws IOException {
        if (bitmap == null || filePath == null) {
            return;
        }
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        File out = new File(EMConstant.tempDirPath, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
    }
}
