/*
 * Renders a layout resource into a Bitmap off-screen. Builder collects the layout id, a size in
 * dp, a ViewPreparer that fills in the view and a required BitmapCallback, and build() starts
 * rendering immediately. The work runs on UiThreadPool, which inflates, prepares, measures, lays
 * out and draws the view, and the result is posted to the main looper. Any exception produces a
 * null bitmap rather than an error.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UiThreadPool;

/**
 * 利用view绘制bitmap
 */

public class ViewSnapshot {

    private Context context;
    private int widthDp;
    private int heightDp;
    private int layoutId;
    private ViewPreparer preparer;
    private BitmapCallback resultListener;
    /**
     * Non-null while a render is queued or running; render() ignores further calls until the
     * main-thread callback clears it.
     */
    private Runnable renderTask;

    /**
     * Bound to the main looper, so onBitmapReady always runs on the main thread.
     */
    private Handler mainHandler;

    private ViewSnapshot(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }



    /**
     * A second call before the first result is delivered does nothing. Because the field is
     * cleared before the listener runs, the listener itself may call render() again.
     */
    public void render() {
        if (renderTask != null) return;

        renderTask = new Runnable() {
            @Override
            public void run() {
                Bitmap result = null;
                try {
                    View view = inflateView();
                    prepareView(view);
                    result = drawToBitmap(view);
                } catch (Exception e) {
                }
                final Bitmap finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        renderTask = null;
                        resultListener.onBitmapReady(finalResult);
                    }
                });
            }

        };
        UiThreadPool.getInstance().execute(renderTask);

    }

    private View inflateView() {
        // With no parent, the root's XML layout params are not applied; its size comes only from
        // the exact measure specs in drawToBitmap.
        return LayoutInflater.from(context).inflate(layoutId, null, false);
    }

    private void prepareView(View view) {
        preparer.prepare(view);
    }

    private Bitmap drawToBitmap(View view) {
        int widthPx = DensityUtil.dp2px(context, widthDp);
        int heightPx = DensityUtil.dp2px(context, heightDp);

        // EXACTLY forces the given pixel size; for example, 100dp at density 3 gives 300px. layout
        // at the origin must run before draw so that the children get their positions.
        view.measure(View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY)
                , View.MeasureSpec.makeMeasureSpec(heightPx, View.MeasureSpec.EXACTLY));

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    public static class Builder {
        Context context;
        int width;
        int height;
        int layoutId;
        BitmapCallback resultListener;
        ViewPreparer preparer;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setWidth(int widthDp) {
            this.width = widthDp;
            return this;
        }

        public Builder setHeight(int heightDp) {
            this.height = heightDp;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setResultListener(BitmapCallback callback) {
            this.resultListener = callback;
            return this;
        }

        public Builder setPreparer(ViewPreparer preparer) {
            this.preparer = preparer;
            return this;
        }

        /**
         * Only context and result listener are checked. Width, height, layout id and preparer are
         * not, and problems with them show up as a null bitmap. Rendering starts here, so the
         * returned object is already running.
         */
        public ViewSnapshot build() {
            if(context == null || resultListener == null) {
                throw new IllegalArgumentException("invalid params");
            }

            ViewSnapshot snapshot = new ViewSnapshot(context);
            snapshot.context = context;
            snapshot.widthDp = this.width;
            snapshot.heightDp = this.height;
            snapshot.layoutId = this.layoutId;
            snapshot.resultListener = this.resultListener;
            snapshot.preparer = this.preparer;
            snapshot.render();
            return snapshot;
        }
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public interface ViewPreparer {
        void prepare(View view);
    }
}
