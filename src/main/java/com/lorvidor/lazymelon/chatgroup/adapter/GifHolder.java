/*
 * Chat list row that shows an animated GIF message. Each bind cancels the holder's previous Glide
 * future and resets the views to a loading state. It then submits a new GIF request whose
 * listener, not a view target, puts the drawable into the image view and sizes it. The Lottie view
 * is the loading indicator, and the rounded broken image replaces the content on failure; tapping
 * that image makes the adapter rebind the row, which runs the whole load again.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.emoji.util.ImageSizeCalculator;
import com.zalretor.emoji.util.KeyboardUtils;
import com.zalretor.emoji.data.ImageSize;
import com.zalretor.libs.glide.ImageLoader2;

import pl.droidsonroids.gif.GifImageView;

public class GifHolder extends ChatUserViewHolder {

    private GifImageView ivImageContent;
    private RoundedImageView ivBroken;
    private LottieAnimationView lvAnim;
    /**
     * Future of the GIF request from the last bind, kept only so the next bind can cancel it.
     */
    private FutureTarget<GifDrawable> submit;

    public GifHolder(View itemView,
        ChatProxy proxy) {
        super(itemView, proxy);
        ivImageContent = (GifImageView) itemView.findViewById(R.id.iv_xgroup_image);
        lvAnim = (LottieAnimationView) itemView.findViewById(R.id.lv_anim);
        ivBroken = (RoundedImageView) itemView.findViewById(R.id.iv_broken);
    }

    @Override
    protected void activate() {
    }

    @Override
    public void bindData(ChatMessage data, final int position) {
        super.bindData(data, position);
        lvAnim.setVisibility(View.VISIBLE);
        MessageResourceInfo messageImageInfo = data.messageImageInfo;
        // Rounded corners of 4 dp, converted to pixels, are applied through the request options.
        RequestOptions options = RequestOptions
            .bitmapTransform(new RoundedCorners(KeyboardUtils.dpToPx(4.0F)));
        // The previous request is cancelled before a new one starts, since its listener writes
        // into these same views; any exception from the cancel is printed and ignored.
        try {
            if (submit != null) {
                submit.cancel(true);
                submit = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The broken placeholder takes the message's stored width and height only when both are
        // non-zero, otherwise it keeps its last size; these are set as raw pixels, unlike the dp
        // conversion used for the loaded GIF.
        if (messageImageInfo != null && messageImageInfo.getHeight() != 0 && messageImageInfo.getWidth() != 0){
            ViewGroup.LayoutParams layoutParams = ivBroken.getLayoutParams();
            layoutParams.height = messageImageInfo.getHeight();
            layoutParams.width = messageImageInfo.getWidth();
            ivBroken.setLayoutParams(layoutParams);
        }
        ivBroken.setVisibility(View.GONE);
        ivImageContent.setImageDrawable(null);
        ivImageContent.setVisibility(View.VISIBLE);
        // Clears any request Glide holds for the image view itself, since the new request below is
        // submitted as a future and not into the view.
        ImageLoader2.with(ivImageContent).clear(ivImageContent);
        submit = ImageLoader2.with(ivImageContent)
            .asGif()
            .apply(options)
            .load(messageImageInfo == null ? "" : messageImageInfo.getOrigin_url())
            .listener(new RequestListener<GifDrawable>() {
                // On failure the loading animation and the content hide and the broken image
                // shows; returning false keeps Glide's normal failure handling.
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model,
                    Target<GifDrawable> target, boolean isFirstResource) {
                    lvAnim.setVisibility(View.GONE);
                    ivImageContent.setImageDrawable(null);
                    ivBroken.setVisibility(View.VISIBLE);
                    ivImageContent.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model,
                    Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    // A null resource is handled the same as a failed load.
                    if (resource == null){
                        lvAnim.setVisibility(View.GONE);
                        ivBroken.setVisibility(View.VISIBLE);
                        ivImageContent.setVisibility(View.GONE);
                        return false;
                    }
                    // The width comes through GifDrawableHook, so a throwing drawable yields 0
                    // instead of aborting the callback; the computed size is read as dp and
                    // converted to pixels for the layout.
                    ImageSize imageSize = ImageSizeCalculator
                        .computeSize(GifDrawableHook.getIntrinsicWidth(resource),
                        resource.getIntrinsicHeight());
                    ViewGroup.LayoutParams layoutParams = ivImageContent.getLayoutParams();
                    layoutParams.height = DensityUtil.dp2px(AppManger.getInstance().getApp(),imageSize.getHeight());
                    layoutParams.width =  DensityUtil.dp2px(AppManger.getInstance().getApp(),imageSize.getWidth());
                    ivImageContent.setLayoutParams(layoutParams);
                    ivImageContent.setImageDrawable(resource);
                    // The drawable is not placed through a Glide view target, so its animation
                    // must be started by hand here.
                    resource.start();
                    lvAnim.setVisibility(View.GONE);
                    ivBroken.setVisibility(View.GONE);
                    ivImageContent.setVisibility(View.VISIBLE);
                    return false;
                }
            }).submit();
        // Tapping the broken image makes the adapter rebind the row at the position captured at
        // bind time, which retries the load.
        ivBroken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getAdapter().notifyItemChanged(position);
            }
        });
    }

    @Override
    protected void deactivate() {
        ImageLoader2.with(ivImageContent).clear(ivImageContent);
    }

    @Override
    public void onClick(ChatMessage data, int position) {

    }
}
