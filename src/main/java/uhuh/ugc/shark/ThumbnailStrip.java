/*
 * Fills a horizontal row with a video's frame images and turns drags on its scroll view into video
 * seeks. loadThumbnails adds one fixed-size image per jpeg file and records the row's total width,
 * which both the scroll-to-time conversion and the end-of-strip check use. Each accepted scroll
 * also puts every subtitle item of the edit panel back into bar mode and deselects them all.
 * attach must run before any other method, because it sets the editor, the scroll view and the
 * gesture handling.
 */
package uhuh.ugc.shark;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalretor.libs.glide.ImageLoader2;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

import uhuh.ugc.shark.view.HorizontalScrollViewExt;

public class ThumbnailStrip {

    private Context context;

    // image row & adjust frame
    private RelativeLayout frameLayout;

    // scroll view for thumbnails
    private HorizontalScrollViewExt scrollView;

    // image row that contains thumbnails
    private LinearLayout imageRow;

    // width, height of thumbnail image
    private int thumbWidth = 54;
    /**
     * Each thumbnail is laid out at thumbWidth by thumbHeight, and these values are used directly
     * as layout sizes.
     */
    private int thumbHeight = 96;

    // total thumbnail image row
    private int totalWidth;
    /**
     * The last directory that produced images; reload uses it and does nothing while it is empty.
     */
    private String imageDir;

    private EditSession editor;

    public ThumbnailStrip(Context context) {
        this.context = context;
    }

    public void attach(EditSession editor) {
        this.editor = editor;
        setupScrollView(editor.getScrollView());
    }

    private void setupScrollView(HorizontalScrollViewExt scrollView) {
        this.scrollView = scrollView;
        imageRow = editor.getFrameContainer();
        frameLayout = editor.getSelectContainer();
        setupGestures();

        //配置左右2边间距
        editor.initLeftRightMargin(imageRow);
        editor.initLeftRightMargin(frameLayout);
    }

    public void scrollTo(float x) {
        scrollView.smoothScrollTo(Math.round(x), 0);
    }

    public void reload() {
        // The row is cleared first, since loadThumbnails only appends to it.
        if (!TextUtils.isEmpty(imageDir)) {
            imageRow.removeAllViews();
            loadThumbnails(imageDir);
        }
    }


    /**
     * 设置视频对应的图片显示
     *
     * @param dir
     */
    public void loadThumbnails(String dir) {
        // Only file names ending in "jpeg" are used. File.listFiles gives no ordering guarantee,
        // so frames are sorted by name before they are added.
        File[] files = new File(dir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith("jpeg");
            }
        });

        // A directory that cannot be listed, or one with no matching files, leaves the row,
        // imageDir and totalWidth unchanged.
        if (files == null || files.length <= 0) return;

        Arrays.sort(files);

        imageDir = dir;

        for (File file : files) {
            // Loading stops once the activity is finishing, and totalWidth is then not updated;
            // context must be an Activity for this cast to work.
            if (context == null || ((Activity) context).isFinishing()) {
                return;
            }
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each frame bypasses both the memory cache and the disk cache.
            ImageLoader2.with(context).load(file)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    thumbWidth, thumbHeight);
            imageRow.addView(imageView, params);
        }
        // With 10 images the row is 540 px wide.
        totalWidth = thumbWidth * files.length;

    }

    public int getTotalWidth() {
        return totalWidth;
    }

    private void seekByScroll(float distanceX) {
        // The scroll step becomes the same share of the duration: 27 px on a 540 px row of a 20000
        // ms video gives 1000, and that value is passed to seek.
        float delta = distanceX / (float) totalWidth * editor.getVideoController().getDuration();
        editor.getVideoController().seek(delta);
    }

    public int getScrollX() {
        return scrollView.getScrollX();
    }

    // no scrolling past either end of the strip
    private boolean canScroll(float distanceX) {
        int scrollX = getScrollX();
        // Returns false at the left end for steps of zero or less, and when scrollX equals
        // totalWidth for steps of zero or more.
        if(scrollX == 0 && distanceX <= 0) return false;
        if(scrollX == getTotalWidth() && distanceX >= 0) return false;
        return true;
    }

    private void setupGestures() {
        final GestureDetector detector = new GestureDetector(context,
                new GestureDetector.OnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // 停止视频和音频播放
                        editor.getVideoController().pause();
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // Returning false leaves the event to the scroll view, so it still scrolls
                        // itself while the seek and deselection run alongside.
                        if (!canScroll(distanceX)) {
                            return false;
                        } else {
                            seekByScroll(distanceX);
                            editor.getAssEditPanel().hideAllSliders();
                            editor.getAssEditPanel().updateItemSelection(null, true);
                            editor.getVideoController().refresh();
                        }
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Returning true consumes the up event that ends a fling, so the scroll
                        // view never receives it.
                        return true;
                    }
                });
        //设置touch 监听
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the scroll view also gets the event.
                return detector.onTouchEvent(event);
            }
        });
    }
}
