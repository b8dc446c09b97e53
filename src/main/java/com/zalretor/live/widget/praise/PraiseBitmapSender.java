/*
 * Feeds praise images to a PraiseView. The constructor loads six bitmaps from resources and posts
 * a task that sets the view's end point at the top center and installs a provider mapping an
 * Integer index to a bitmap. Each sendPraise queues the next index. release recycles the bitmaps
 * and drops the view, after which sendPraise does nothing.
 */
package com.zalretor.live.widget.praise;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.res.ResourcesCompat;

import com.zalretor.android.jarvis.R;

import java.util.ArrayList;

public class PraiseBitmapSender {


    /**
     * Cycles through 0, 1, 2, 3, 4 and back to 0; the value is passed as the particle data that
     * the provider turns into a bitmap.
     */
    int index = 0;

    private PraiseView praiseView;

    private final ArrayList<Bitmap> bitmaps = new ArrayList<>();



    public PraiseBitmapSender(final PraiseView praiseView) {
        this.praiseView = praiseView;
        loadBitmaps();
        // Posted so it runs after layout, when getMeasuredWidth is no longer 0; for a 400 px wide
        // view the end point is (200, 0).
        praiseView.post(new Runnable() {
            @Override
            public void run() {
                praiseView.setEndPoint(new PointF(praiseView.getMeasuredWidth() / 2, 0));
                praiseView.setPraiseViewProvider(new BitmapProvider());
            }
        });


    }

    class BitmapProvider implements PraiseView.PraiseViewProvider {
        @Override
        public Bitmap getBitmap(Object data) {
            if (bitmaps == null || bitmaps.isEmpty()) return null;
            // The data must be an Integer within the list's range, as sendPraise supplies.
            return bitmaps.get((Integer) data);
        }


    }

    public void sendPraise() {
        if (praiseView == null) return;
        if (index == 5) index = 0;
        praiseView.addPraise(index);
        index++;
    }

    public void loadBitmaps() {
        bitmaps.add(((BitmapDrawable) ResourcesCompat.getDrawable(praiseView.getContext().getResources(), R.drawable.live_ic_praise_sm1, null)).getBitmap());
        bitmaps.add(((BitmapDrawable) ResourcesCompat.getDrawable(praiseView.getContext().getResources(), R.drawable.live_ic_praise_sm2, null)).getBitmap());
        bitmaps.add(((BitmapDrawable) ResourcesCompat.getDrawable(praiseView.getContext().getResources(), R.drawable.live_ic_praise_sm3, null)).getBitmap());
        bitmaps.add(((BitmapDrawable) ResourcesCompat.getDrawable(praiseView.getContext().getResources(), R.drawable.live_ic_praise_sm4, null)).getBitmap());
        bitmaps.add(((BitmapDrawable) ResourcesCompat.getDrawable(praiseView.getContext().getResources(), R.drawable.live_ic_praise_sm5, null)).getBitmap());
        bitmaps.add(((BitmapDrawable) ResourcesCompat.getDrawable(praiseView.getContext().getResources(), R.drawable.live_ic_praise_sm6, null)).getBitmap());
    }

    /**
     * Recycled bitmaps are skipped by PraiseView.onDraw through its isRecycled check.
     */
    public void release() {
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap temp = bitmaps.get(i);
            temp.recycle();
        }
        bitmaps.clear();
        praiseView = null;
    }

}
