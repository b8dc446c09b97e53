/*
 * Room list row for a voice chat room, bound from a group list entry's voice info. It is a plain
 * RecyclerView holder with no proxy. bindData fills in the audience count, the cover image or text
 * area, the anchor's avatar and nickname, and a top-to-bottom gradient background. It then plays
 * the title Lottie animation in place of the small static icon.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.lazymelon.chatgroup.model.RoomInfo;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;

import java.text.DecimalFormat;

public class RoomVoiceHolder extends RecyclerView.ViewHolder {
    private final View container;
    TextView mTvRitemType;
    TextView mTvRitemNum;
    TextView mTvRitemContent;
    ImageView mTvRitemIcon;
    TextView mTvRitemNickname;
    ImageView ivSmall;
    private final ImageView ivTopicBg;
    TextView mTvRitemOwner;
    LottieAnimationView lottieAnimationView;

    public RoomVoiceHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.ll_xitem_bg);
        mTvRitemType = (TextView) itemView.findViewById(R.id.tv_ritem_type);
        mTvRitemNum = (TextView) itemView.findViewById(R.id.tv_ritem_num);
        mTvRitemContent = (TextView) itemView.findViewById(R.id.tv_ritem_content);
        mTvRitemIcon = (ImageView) itemView.findViewById(R.id.tv_ritem_icon);
        mTvRitemNickname = (TextView) itemView.findViewById(R.id.tv_ritem_nickname);
        mTvRitemOwner = (TextView) itemView.findViewById(R.id.tv_ritem_owner);
        ivTopicBg = itemView.findViewById(R.id.iv_topic_bg);
        lottieAnimationView = itemView.findViewById(R.id.lv_title_anim);
        ivSmall = itemView.findViewById(R.id.iv_title_anim);
    }

    public void bindData(final RoomInfo.GroupListBean data, int position) {
        // Without voice info the method returns before touching any view, so a recycled row keeps
        // the previous room's content.
        if (data.getVoice_info() == null) return;
        mTvRitemType.setText("语音聊天");

        int size = data.getVoice_info().getAudience_count();
        // Counts of 10000 and up are shown in units of ten thousand with one decimal: 12345
        // becomes 1.2345, formatted as 1.2 followed by the w suffix. Smaller counts are shown as
        // the plain number.
        if (size >= 10000) {
            DecimalFormat decimalFormat = new DecimalFormat("#.0");//保留一位小数
            mTvRitemNum.setText(decimalFormat.format(size / 10000.0) + "w人在线");
        } else {
            mTvRitemNum.setText(size + "人在线");
        }

        mTvRitemContent.setText("");
        // A cover image, when present, replaces the text area; otherwise the text area shows,
        // already cleared above.
        if (!TextUtils.isEmpty(data.getVoice_info().getCover_img())) {
            ivTopicBg.setVisibility(View.VISIBLE);
            mTvRitemContent.setVisibility(View.GONE);
            Glide.with(ivTopicBg).load(data.getVoice_info().getCover_img()).into(ivTopicBg);
        } else {
            ivTopicBg.setVisibility(View.GONE);
            mTvRitemContent.setVisibility(View.VISIBLE);
        }
        mTvRitemOwner.setVisibility(View.GONE);
        // The avatar uses a default placeholder and bypasses both the memory and the disk cache,
        // so each bind fetches it again. getAnchor() is dereferenced without a check, so the
        // anchor must be set. Both listener callbacks return false, leaving Glide to set the image
        // or the error as usual.
        ImageLoader2.with(mTvRitemIcon)
                .asBitmap()
                .placeholder(com.zalretor.android.jarvis.R.drawable.v8_author_avatar_default)
                .transition(BitmapTransitionOptions.withCrossFade(300))
                .centerCrop()
                .load(data.getVoice_info().getAnchor().getUser_icon())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
                                                boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        return false;
                    }
                })
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .fitCenter()
                .into(mTvRitemIcon);
        int colorStart, colorEnd;
        // The server colors are used only when both are present; if either is empty, the fixed
        // fallback pair is used. Color.parseColor throws IllegalArgumentException on a value it
        // cannot parse.
        if (!TextUtils.isEmpty(data.getVoice_info().getColor_start()) && !TextUtils.isEmpty(data.getVoice_info().getColor_end())) {
            colorStart = Color.parseColor(data.getVoice_info().getColor_start());
            colorEnd = Color.parseColor(data.getVoice_info().getColor_end());
        } else {
            colorStart = Color.parseColor("#9386F2");
            colorEnd = Color.parseColor("#7C83DC");
        }
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{colorStart, colorEnd});
        // Corner radius of 4 dp, converted to pixels.
        gradientDrawable.setCornerRadius((DensityUtil.dp2px(itemView.getContext(),4.0F)));
        container.setBackground(gradientDrawable);
        mTvRitemNickname.setText(data.getVoice_info().getAnchor().getNick_name());
        // The static icon is hidden and the Lottie animation is started on each bind.
        ivSmall.setVisibility(View.GONE);
        lottieAnimationView.playAnimation();
        lottieAnimationView.setVisibility(View.VISIBLE);

    }

}
