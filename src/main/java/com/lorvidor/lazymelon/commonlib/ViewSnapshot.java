/*
 * Renders a layout resource off-screen into a Bitmap and delivers it on the main thread. The
 * Builder collects the context, layout id, size in dp, callback and preparer, and build()
 * validates them and starts capture at once. The render task inflates the layout, lets the
 * preparer fill it, measures it at an exact size, lays it out and draws it into an ARGB_8888
 * bitmap. It then posts the result, or null on any exception, to the main looper. The renderTask
 * field is set while a render is pending and cleared just before the callback, so calling capture
 * during a render does nothing.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

public class ViewSnapshot {
    /**
     * Bound to the main looper, so onBitmap always runs on the UI thread, whatever thread performs
     * the render.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private int layoutId;
    private int width;
    private int height;
    private BitmapCallback bitmapCallback;
    private ViewPreparer viewPreparer;
    /**
     * Non-null from the moment capture queues a render until the main thread delivers its result.
     */
    private Runnable renderTask;

    public static class Builder {
        Context context;
        int layoutId;
        int width;
        int height;
        BitmapCallback bitmapCallback;
        ViewPreparer viewPreparer;

        Builder(Context context) {
            this.context = context;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder layoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder bitmapCallback(BitmapCallback bitmapCallback) {
            this.bitmapCallback = bitmapCallback;
            return this;
        }

        public Builder viewPreparer(ViewPreparer viewPreparer) {
            this.viewPreparer = viewPreparer;
            return this;
        }

        /**
         * Only the context and callback are checked. layoutId, width and height default to 0, and
         * a missing preparer makes prepareView throw inside the task, so the callback receives
         * null.
         */
        public ViewSnapshot build() {
            if (context == null || bitmapCallback == null) {
                throw new IllegalArgumentException("invalid params");
            }
            ViewSnapshot snapshot = new ViewSnapshot(context);
            snapshot.context = this.context;
            snapshot.width = this.width;
            snapshot.height = this.height;
            snapshot.layoutId = this.layoutId;
            snapshot.bitmapCallback = this.bitmapCallback;
            snapshot.viewPreparer = this.viewPreparer;
            // Capture starts here, so the callback can fire any time after build returns and
            // callers need not call capture themselves.
            snapshot.capture();
            return snapshot;
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    private ViewSnapshot(Context context) {
        this.context = context;
    }

    public void capture() {
        if (renderTask != null) {
            return;
        }
        renderTask = new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    View view = inflateView();
                    prepareView(view);
                    bitmap = measureAndDraw(view);
                } catch (Exception e) {
                    // on failure the callback receives null
                }
                final Bitmap finalBitmap = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before the callback runs, so the callback itself may call
                        // capture to start a new render.
                        renderTask = null;
                        bitmapCallback.onBitmap(finalBitmap);
                    }
                });

            }
        };
        // The task is handed to UiThreadPool's executor rather than run on the calling thread.
        UiThreadPool.getInstance().execute(renderTask);
    }

    private View inflateView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // No parent is given, so the root's layout params from XML are not applied. The exact
        // measure specs below decide the size.
        return inflater.inflate(layoutId, null, false);
    }

    private void prepareView(View view) {
        viewPreparer.prepare(view);
    }

    /**
     * Converts dp to pixels with DensityUtil, and the EXACTLY specs force the view to that size.
     * The bitmap uses 4 bytes per pixel, so 1000×500 px takes 2,000,000 bytes.
     */
    private Bitmap measureAndDraw(View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                DensityUtil.dpToPx(context, width), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                DensityUtil.dpToPx(context, height), View.MeasureSpec.EXACTLY);
        view.measure(widthSpec, heightSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap viewBitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
                view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);

        return viewBitmap;
    }

    /**
     * Called on the thread that runs the render task, after inflation and before measurement.
     */
    public interface ViewPreparer {
        void prepare(View view);
    }

    /**
     * Receives the rendered bitmap on the main thread, or null if any step of the render threw.
     */
    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }
}
