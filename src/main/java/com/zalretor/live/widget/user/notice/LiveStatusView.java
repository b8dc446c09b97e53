/*
 * Overlays a live room with a blurred cover image and a pause view. showCover stores the URL and
 * makes the cover visible, and every call that makes it visible reloads the image from that stored
 * URL with a blur applied. The pause view is inflated from its stub on the first showPause and
 * reused after that; hidePause hides it together with the cover.
 */
package com.zalretor.live.widget.user.notice;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvidor.lazymelon.commonlib.ContextUtil;
import com.zalretor.android.jarvis.R;
import com.bumptech.glide.request.RequestOptions;

import com.zalretor.libs.glide.ImageLoader;
import com.zalretor.live.utils.image.BlurTransformation;

public class LiveStatusView extends LinearLayout{

    private View rootView;
    private ImageView coverView;
    private ImageView coverBgView;
    private ViewStub pauseStub;

    private String coverUrl;

    private View pauseView;

    public LiveStatusView(Context context) {
        super(context);
        initViews(context);
    }

    public LiveStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LiveStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this view as root attaches the layout and returns this view, so rootView
        // is the view itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.live_status, this);

        coverView = rootView.findViewById(R.id.iv_live_cover);
        coverBgView = rootView.findViewById(R.id.iv_live_cover_bg);
        pauseStub = rootView.findViewById(R.id.vs_live_pause);
    }

    public void showCover(String url) {
        // Stored before the visibility change, because the image load reads coverUrl.
        this.coverUrl = url;
        coverBgView.setVisibility(View.VISIBLE);
        setCoverVisibility(View.VISIBLE);
    }

    public void setCoverVisibility(int visibility) {
        // Guards calls made before the views are found.
        if (coverView == null || coverBgView == null) {
            return;
        }

        coverView.setVisibility(visibility);
        coverBgView.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            if (ContextUtil.isContextAlive(getContext())) {
                ImageLoader.with(getContext()).asBitmap().dontAnimate()
                        .placeholder(R.drawable.live_bg_default)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(15)))
                        .load(coverUrl)
                        .into(coverView);
            }
        }
    }

    public void showPause() {
        // The stub is inflated once; later calls reuse the inflated view.
        if (pauseView == null) {
            pauseView = pauseStub.inflate();
        }

        setCoverVisibility(View.VISIBLE);
        pauseView.setVisibility(View.VISIBLE);
        pauseStub.setVisibility(View.VISIBLE);
    }

    public void hidePause() {
        if (pauseView != null) {
            pauseView.setVisibility(View.GONE);
        }

        // Hiding the pause view also hides the cover.
        setCoverVisibility(View.GONE);
        pauseStub.setVisibility(View.GONE);
    }

    public void clearCoverAnimation() {
        if (rootView != null) {
            rootView.clearAnimation();
        }
    }

}
