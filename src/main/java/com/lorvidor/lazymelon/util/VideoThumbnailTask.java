/*
 * Makes a video thumbnail on a worker thread and shows it in an ImageView. The task is started
 * with the MediaStore video id as its first parameter. doInBackground fetches the micro thumbnail,
 * encodes it as PNG bytes and saves the bitmap against the file path. onPostExecute then runs on
 * the main thread and loads those bytes through ImageLoader2 with a cross-fade.
 */
package com.lorvidor.lazymelon.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.lorvidor.lazymelon.adapter.RecyclerViewGridAdapter;
import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.android.jarvis.R;

import java.io.ByteArrayOutputStream;

/**
 * 用与生成视频缩略图的任务
 *
 */
public class VideoThumbnailTask extends AsyncTask<Integer, Void, byte[]> {

    private Context mContext;
    private RecyclerViewGridAdapter.GridViewHolder holder;
    private String filePath;
    private ImageView imageView;

    public VideoThumbnailTask(Context context, RecyclerViewGridAdapter.GridViewHolder holder, String filePath, ImageView imageView) {
        this.mContext = context;
        this.holder = holder;
        this.filePath = filePath;
        this.imageView = imageView;
    }

    @Override
    protected byte[] doInBackground(Integer... params) {
        return generateThumbnail(params);
    }

    @Override
    protected void onPostExecute(byte[] result) {

        showThumbnail(result);
    }

    protected byte[] generateThumbnail(Integer... params) {

        ByteArrayOutputStream byteArrayOutputStream = null;
        Bitmap bitmap = null;
        try {
            // If no id is passed, params[0] throws and the catch returns null.
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(mContext.getContentResolver(), params[0], MediaStore.Video.Thumbnails.MICRO_KIND, null);
            byteArrayOutputStream = new ByteArrayOutputStream();
            // With no thumbnail, the stream stays empty and the method returns a zero-length
            // array.
            if (bitmap != null) {
                // PNG is lossless, so the quality value 30 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 30, byteArrayOutputStream);
            }

            byte[] bytes = byteArrayOutputStream.toByteArray();
            // The save comes before the finally block because recycle there makes the bitmap
            // unusable.
            VideoThumbnailHelper.saveThumbnail(bitmap, filePath);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;

        } finally {
            try {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
            }
            IoUtils.closeQuietly(byteArrayOutputStream);
        }

    }

    protected void showThumbnail(byte[] value) {

        try {

            // The context must be an Activity; any other context fails the cast, the catch prints
            // it and nothing is shown.
            Activity activity = (Activity)mContext;
            // Skips loading when the view is missing or the activity is closing.
            if (imageView != null  && !activity.isFinishing()) {
                //设置过渡时间和动画
                ImageLoader2.with(mContext).asBitmap().load(value)
                        .transition(BitmapTransitionOptions.withCrossFade(3000))
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.production_default_drawable_msg)
                        .thumbnail(0.1f).into(imageView);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
