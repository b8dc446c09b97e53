/*
 * Shows a list of VideoData entries as topic cards and opens the feed screen for the card tapped.
 * onCreateViewHolder and onBindViewHolder hand off to createItemHolder and bindHolder. Together
 * they size each card, load its cover as a still image or a looping animation, and build a label
 * with an inline tag icon and a video count. setData replaces the whole list; each bind logs a
 * show event and each click logs a click event through EventLogger.
 */
package com.zalretor.vc.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imagepipeline.image.ImageInfo;
import com.lorvidor.lazymelon.commonlib.DisplayUtil;
import com.zalretor.login.quicklogin.EventLogger;
import com.lorvidor.lazymelon.util.ScreenUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.vc.util.CenteredImageSpan;
import com.zalretor.vc.util.VideoDataStore;
import com.zalretor.vc.wdiget.LoopAnimationBackend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VcTopicAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list; setData copies into it, so later changes to the caller's list do
     * not reach the adapter.
     */
    private List<VideoData> items = new ArrayList<>();
    private Context context;

    public VcTopicAdapter(Context context){
        this.context = context;
    }

    @NonNull
    public VcTopicViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.vc_topic_item, parent,false);
        int itemHeight;
        // Once the parent is measured, two cards plus a 15dp gap fill its height, the same gap
        // TopicDecoration puts above later rows; a 400px parent with 15dp = 45px gives (400 - 45)
        // / 2 = 177px.
        if (parent.getHeight() > 0){
            itemHeight = (parent.getHeight() -  DisplayUtil.dp2px(context, 15f)) /2;
        }else{
            // Before the first layout the parent height is 0, so the height falls back to a
            // fraction of screen width: 1080px gives (int) 388.125 = 388px.
            itemHeight= (int) (ScreenUtil.getScreenWidth(context) * 0.359375f);
        }
        VcTopicViewHolder holder = new VcTopicViewHolder(view);
        View root = holder.itemView;
        // Inflating with a parent and attachToRoot false gives the root layout params, so the
        // height can be set directly here.
        root.getLayoutParams().height = itemHeight;
        return holder;
    }

    public void bindHolder(@NonNull VcTopicViewHolder holder, int position) {
        VideoData data = items.get(position);
        // A null or empty gif URL shows the logo as a still cover; otherwise a Fresco controller
        // loads the animation and starts it when the final image arrives.
        if (TextUtils.isEmpty(data.getGifUrl())){
            holder.cover.setImageURI(data.getLogo());
        }else{
            BaseControllerListener listener = new BaseControllerListener(){
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    ImageInfo info = (ImageInfo) imageInfo;
                    startLoopAnimation(id, info, animatable);
                }

                public void startLoopAnimation(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable){
                    // An AnimatedDrawable2 gets its backend wrapped to report Integer.MAX_VALUE
                    // loops, so it keeps repeating; any other Animatable is started unchanged.
                    if (animatable != null) {
                        if (animatable instanceof AnimatedDrawable2) {
                            AnimatedDrawable2 animatedDrawable2 = (AnimatedDrawable2) animatable;
                            AnimationBackend backend =
                                    new LoopAnimationBackend(animatedDrawable2.getAnimationBackend(), Integer.MAX_VALUE);
                            animatedDrawable2.setAnimationBackend(backend);
                        }
                        animatable.start();
                    }
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(data.getGifUrl())
                    .setControllerListener(listener)
                    .build();
            holder.cover.setController(controller);
        }
        // The "[icon]" placeholder is six characters, exactly the span range 0 to 6 below, so the
        // tag drawable replaces it and the trailing space separates it from the category.
        String text = "["+ "icon" +"] "+ data.getCategory();
        SpannableString spanText = new SpannableString(text);
        Drawable tagDrawable;
        String len = "视频数 "+data.getCur_topic_len();
        // Only category type "topic" shows its real count with the topic tag; any other value,
        // null included, gets the channel tag and a fixed 99+ label.
        if (TextUtils.equals(data.getCategory_type(), "topic")){
            tagDrawable = context.getResources().getDrawable(R.drawable.feed_img_recommend_tag_topic);
        }else{
            tagDrawable = context.getResources().getDrawable(R.drawable.feed_img_recommend_tag_channel);
            len = "视频数 99+";
        }
        // A drawable starts with empty bounds, so without this the span would have zero size.
        tagDrawable.setBounds(0, 0, tagDrawable.getIntrinsicWidth(), tagDrawable.getIntrinsicHeight());
        spanText.setSpan(new CenteredImageSpan(tagDrawable, 1), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.topicText.setText(spanText);
        holder.topicNumText.setText(len);
        holder.rootView.setOnClickListener(v -> {
            onItemClick(data, position, v);
        });
        trackShow(data);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createItemHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((VcTopicViewHolder) holder, position);
    }

    private void onItemClick(VideoData data, int position, View v) {
        VideoDataStore.enabled = true;
        Bundle bundle = new Bundle();
        // The tapped item travels in a nested Bundle under "goto", marked with from = "vc", to
        // route /act/main with moduleName feed.
        bundle.putParcelable("video", data);
        bundle.putString("from","vc");
        ARouter.getInstance().build("/act/main")
                .withString("moduleName", "feed")
                .withParcelable("goto",bundle)
                .navigation();

        // Positions are logged 1-based, so the first card is reported as 1.
        trackClick(data, position + 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces every item and redraws the whole list; datas must be non-null because addAll throws
     * on null.
     */
    public void setData(List<VideoData> datas) {
        items.clear();
        items.addAll(datas);
        notifyDataSetChanged();
    }

    static class VcTopicViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        SimpleDraweeView cover;
        TextView topicText, topicNumText;

        VcTopicViewHolder(View view){
            super(view);
            bindViews(view);
        }

        private void bindViews(View view) {
            rootView = view.findViewById(R.id.vc_root);
            cover = view.findViewById(R.id.giv_cover);
            topicText = view.findViewById(R.id.tv_topic);
            topicNumText = view.findViewById(R.id.tv_topic_num);
        }


    }

    private void trackShow(VideoData data){
        // Only category type "topic" counts as vc = 1; every other value, including null, is 0.
        int isVc = TextUtils.equals(data.getCategory_type(),"topic") ? 1 : 0;
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("vc", isVc);
            map.put("vc_id", data.getVc_id());

        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.getInstance().logEvent("vc_more_video_show", "", map);

    }

    /**
     * Sends the same payload as trackShow plus the 1-based position, under the click event name.
     */
    private void trackClick(VideoData data, int position){
        int isVc = TextUtils.equals(data.getCategory_type(),"topic") ? 1 : 0;
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("vc", isVc);
            map.put("vc_id", data.getVc_id());
            map.put("position", position);

        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.getInstance().logEvent("vc_more_video_clk", "", map);
    }

}
