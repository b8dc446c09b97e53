/*
 * Grabs one frame from a video on a background thread and hands it back as a Base64 JPEG string.
 * loadVideoFrame starts a FrameExtractTask, whose doInBackground reads the frame with
 * MediaMetadataRetriever and encodes it through bitmapToBase64. onPostExecute then passes the
 * string to the listener on the main thread. A failed extraction delivers null.
 */
package com.lorvidor.lazymelon.uhrn.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class VideoFrameUtils {

    public static class FrameExtractTask extends AsyncTask<String, byte[], String> {

        private OnImageLoadListener listener;

        public FrameExtractTask(OnImageLoadListener listener) {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String videoUrl = params[0];

            Bitmap bitmap = null;
            try {
                // Sources starting with http, which also covers https, go through the header-map
                // overload with no headers; anything else is treated as a local path.
                if (videoUrl.startsWith("http")) {
                    retriever.setDataSource(videoUrl, new HashMap<>());
                } else {
                    retriever.setDataSource(videoUrl);
                }
                bitmap = retriever.getFrameAtTime();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // Released in finally so the retriever is freed even when setDataSource threw.
                    retriever.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
            return bitmapToBase64(bitmap);
        }

        @Override
        protected void onPostExecute(String s) {
            deliverResult(s);
        }

        protected void deliverResult(String s) {
            super.onPostExecute(s);
            if (listener != null) {
                listener.onLoadImage(s);
            }
        }
    }

    public interface OnImageLoadListener {
        void onLoadImage(String s);
    }

    public static void loadVideoFrame(String videoUrl, OnImageLoadListener imageLoadListener) {
        new FrameExtractTask(imageLoadListener).execute(videoUrl);
    }

    private static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality, and Base64.DEFAULT later wraps the encoded
                // text with line breaks.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                // every byte written.
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
