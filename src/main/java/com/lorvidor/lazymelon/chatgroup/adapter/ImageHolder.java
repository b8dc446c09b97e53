/*
 * Chat list row that shows a still image message with a send-progress indicator, tap-to-preview,
 * long-press report and tap-to-retry. bindData picks a thumbnail source and reloads only when that
 * URL differs from currentRes. A reload cancels the previous future, empties the views and submits
 * a Glide request whose listener fills the image view and records currentRes. On reload the views
 * are sized from the message's stored dimensions, and click listeners are attached again on every
 * bind.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.view.ninegrid.preview.MediaBrowseActivity;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.emoji.util.ImageSizeCalculator;
import com.zalretor.emoji.data.ImageSize;
import com.zalretor.libs.glide.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class ImageHolder extends ChatUserViewHolder {

    private final View container;
    private RoundedImageView ivImageContent;
    private RoundedImageView ivBroken;
    private final View progress;
    private final View lvAnim;
    /**
     * Thumbnail URL last shown in the view. It is set in onResourceReady and cleared when a reload
     * empties the view, so a failed or cancelled load leaves it null and the next bind reloads.
     */
    private String currentRes = null;
    /**
     * Future of the last submitted thumbnail request, cancelled before the next reload.
     */
    private FutureTarget<Drawable> submit;

    public ImageHolder(View itemView,
        ChatProxy proxy) {
        super(itemView, proxy);
        container = itemView.findViewById(R.id.rl_image_container);
        ivImageContent = (RoundedImageView) itemView.findViewById(R.id.iv_xgroup_image);
        lvAnim = itemView.findViewById(R.id.lv_anim);
        ivBroken = (RoundedImageView) itemView.findViewById(R.id.iv_broken);
        progress = itemView.findViewById(R.id.progress);
    }

    @Override
    protected void activate() {
    }


    @Override
    public void bindData(ChatMessage data, final int position) {
        super.bindData(data, position);
        // Status 100 shows the progress view, while 102 and every other status hide it; layouts
        // without a progress view skip this step.
        if (progress != null){
            if (data.status == 102) {
                progress.setVisibility(View.GONE);
            } else if (data.status == 100) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.GONE);
            }
        }
        final MessageResourceInfo messageImageInfo = data.messageImageInfo;
        String thumbUrl;
        // Another sender's message always uses the remote thumbnail URL, and the current user's
        // own message uses its local thumbnail when one is set and the remote one otherwise.
        // messageImageInfo must be non-null, since it is dereferenced here with no check.
        if (!TextUtils.equals(UserInfoManager.getUserId(AppManger.getInstance().getApp()),data.from)){
            thumbUrl = messageImageInfo.getThumbnail_url();
        }else if (TextUtils.isEmpty(messageImageInfo.getLocal_thumb())){
            thumbUrl = messageImageInfo.getThumbnail_url();
        }else {
            thumbUrl = messageImageInfo.getLocal_thumb();
        }
        // The load is skipped only when the chosen URL is non-empty and equals currentRes. For
        // example, binding the same message again after a successful load keeps the shown image,
        // while an empty URL or an earlier failed load reloads every time.
        boolean isReload = true;
        if (!TextUtils.isEmpty(thumbUrl)
                &&TextUtils.equals(thumbUrl,currentRes)){
            isReload = false;
        }
        Log.e("xgroup","uid" + data.uid + "is reload?" + isReload + " " + thumbUrl + " "+ currentRes);
        if (isReload){
            if (submit != null) {
                submit.cancel(true);
                submit=null;
            }

            // currentRes is cleared together with the drawable, so it never names an image that is
            // no longer shown.
            ivImageContent.setImageDrawable(null);
            currentRes = null;
            ImageLoader2.with(ivImageContent).clear(ivImageContent);
            lvAnim.setVisibility(View.VISIBLE);
            ivBroken.setVisibility(View.GONE);
            // A final copy is needed for the anonymous listener; it records the exact URL this
            // request loaded.
            final String finalThumbUrl = thumbUrl;
            submit = Glide.with(itemView)
                    .load(thumbUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // On failure currentRes stays null, so the next bind reloads;
                            // returning false keeps Glide's default failure handling.
                            lvAnim.setVisibility(View.GONE);
                            ivBroken.setVisibility(View.VISIBLE);
                            ivImageContent.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            currentRes = finalThumbUrl;
                            ivImageContent.setImageDrawable(resource);
                            lvAnim.setVisibility(View.GONE);
                            ivBroken.setVisibility(View.GONE);
                            ivImageContent.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).submit();
            // Sizing runs only on reload and only when both stored dimensions are non-zero, and
            // the computed size is read as dp and converted to pixels. The same params object goes
            // to the broken image, so it matches the content's size.
            if (messageImageInfo.getHeight() != 0 && messageImageInfo.getWidth() != 0) {
                ImageSize size = ImageSizeCalculator
                        .computeSize(messageImageInfo.getWidth(), messageImageInfo.getHeight());
                ViewGroup.LayoutParams lp = ivImageContent.getLayoutParams();
                lp.height = DensityUtil.dp2px(MainApplication.getInstance(), size.getHeight());
                lp.width = DensityUtil.dp2px(MainApplication.getInstance(), size.getWidth());
                ivImageContent.setLayoutParams(lp);
                ivBroken.setLayoutParams(lp);
            }
        }

        // Corner radius and visibility are set on every bind, including binds that skip the
        // reload.
        ivImageContent.setCornerRadius(DensityUtil.dp2px(MainApplication.getInstance(), 10.0F));
        ivImageContent.setVisibility(View.VISIBLE);
        // The single image view and index 0 are passed to the preview, so it opens on this
        // message's image.
        final List<View> viewList = new ArrayList<>();
        viewList.add(ivImageContent);
        ivImageContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<MessageResourceInfo> list = new ArrayList<>();
                list.add(messageImageInfo);
                MediaBrowseActivity
                        .start(itemView.getContext(), list, viewList,
                                0);
            }
        });
        ivImageContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The adapter's report result decides whether the long press is consumed.
                return getAdapter().report(position,ImageHolder.this);
            }
        });
        ivBroken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebinding the row runs bindData again; a failed load left currentRes null, so
                // this retries the request.
                getAdapter().notifyItemChanged(position);
            }
        });
    }



    @Override
    protected void deactivate() {
    }

    @Override
    public void onClick(ChatMessage data, int position) {

    }

    /**
     * Returns true, opting this row type into reporting.
     */
    @Override
    protected boolean isSupportReport() {
        return true;
    }
}
