// Stand-in for youth Banner (com.youth.banner, not served here): a pager of pictures shown by its
// image loader, turning to the next page every 2 s while started, and telling its listener which
// page is clicked. Under the obfuscated names the app uses: a(loader), a(listener), b(images),
// a(titles), a(style), a() start, b() resume paging, c() stop paging.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private static final long DELAY_MS = 2000;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override public void run() {
            if (images.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % images.size(), true);
            }
            handler.postDelayed(this, DELAY_MS);
        }
    };
    private final List<Object> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private com.youth.banner.a.b listener;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner a(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner a(com.youth.banner.a.b listener) {
        this.listener = listener;
        return this;
    }

    /** The pictures, one a page. */
    public Banner b(List<?> imageUrls) {
        images.clear();
        images.addAll(imageUrls);
        return this;
    }

    /** The titles; the dot style the app sets shows none. */
    public Banner a(List<String> titles) {
        return this;
    }

    /** The indicator style; this stand-in draws no indicator. */
    public Banner a(int bannerStyle) {
        return this;
    }

    /** Builds the pages and starts paging from the first. */
    public Banner a() {
        pager.setAdapter(new Pages());
        pager.setCurrentItem(0, false);
        b();
        return this;
    }

    public void b() {
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, DELAY_MS);
    }

    public void c() {
        handler.removeCallbacks(turn);
    }

    private class Pages extends PagerAdapter {
        @Override public int getCount() {
            return images.size();
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public Object instantiateItem(ViewGroup container, final int position) {
            ImageView view = imageLoader != null ? imageLoader.createImageView(getContext()) : new ImageView(getContext());
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(position), view);
            }
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.OnBannerClick(position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
