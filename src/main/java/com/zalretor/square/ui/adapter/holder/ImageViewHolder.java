/*
 * Binds an image post: after the common card is filled, it shows the post text when present and
 * restores and saves the audio item's play state through the adapter's audio controller. It then
 * fills a nine-grid with the content images and shows a group-chat tag when the content carries a
 * group-chat topic. The grid's click callback reports a picture event, and tag taps go to the
 * square click listener with the data position.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.MessageResourceInfo;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.view.ninegrid.NineGridView;
import com.lorvidor.lazymelon.view.ninegrid.preview.NineGridViewClickAdapter;
import com.zalretor.android.jarvis.R;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.item.AudioItem;
import com.zalretor.square.ui.adapter.item.SquareItem;
import com.zalretor.square.ui.adapter.item.SquareItemListener;

import java.util.List;

public class ImageViewHolder extends BaseSquareHolder implements SquareItemListener {

    private AudioItem sub;
    private TextView textView;
    private NineGridView gridView;
    private TextView groupTagView;

    public ImageViewHolder(ViewGroup group, Context context, SquareListAdapter adapter) {
        super(group, context, adapter);
        initViews();
    }

    /**
     * Sub-views are looked up in contentContainer, which holds the inflated square_image_item
     * layout.
     */
    private void initViews() {
        sub = new AudioItem(this);
        sub.bindViews(contentContainer);
        textView = contentContainer.findViewById(R.id.tv_square_text);
        groupTagView = contentContainer.findViewById(R.id.tv_group_tag);
        gridView = contentContainer.findViewById(R.id.image_view_container);
    }

    @Override
    public void setData(ListBean listBean) {
        super.setData(listBean);

        // With no content or no images, the text, audio item, grid and tag are hidden and the
        // method returns early.
        if(listBean.getContent() == null || listBean.getContent().getImages() == null) {
            textView.setVisibility(View.GONE);
            sub.getVoiceView().setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            groupTagView.setVisibility(View.GONE);
            return;
        }
        gridView.setVisibility(View.VISIBLE);

        if(listBean.getContent() != null) {
            if(TextUtils.isEmpty(listBean.getContent().getText())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(listBean.getContent().getText());
            }
        }

        // Restore, bind, then save: the item starts from the state saved under the post's unique
        // key, setData may change it, and the result is stored for the next bind of that post. The
        // early return above skips this step.
        sub.setState(getSavedState());
        sub.setData(listBean);
        saveState(sub.getState());

        final List<MessageResourceInfo> images = listBean.getContent().getImages();


        // A new grid adapter is built on each bind. Its local name shadows the holder's field, so
        // the callback reaches the list adapter through ImageViewHolder.this.adapter.
        NineGridViewClickAdapter adapter = new NineGridViewClickAdapter(context, images);
        adapter.setClickCallBack(new NineGridViewClickAdapter.ClickCallBack() {
            @Override
            public void onImageClick(int position, MessageResourceInfo imageUrl) {
                try {
                    LogReporter.getInstance().reportEvent(
                            "square_picture_clk",
                            ImageViewHolder.this.adapter.getTabName(),
                            ImageViewHolder.this.adapter.buildStatParams(listBean));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        gridView.setAdapter(adapter);

        if(listBean.getContent() != null
                && listBean.getContent().getGroup_chat() != null
                && listBean.getContent().getGroup_chat().getTopic() != null ) {
            String topicTitle = listBean.getContent().getGroup_chat().getTopic().getText();
            // Titles longer than 7 chars keep the first 7 plus "...": a 9-char title shows 7 chars
            // and the ellipsis.
            if (topicTitle != null && topicTitle.length() > 7) {
                topicTitle = topicTitle.substring(0, 7) + "...";
            }

            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // 群聊
            ssb.append("来自群聊");
            // start marks the end of the fixed prefix, so the colour span covers only the "
            // #title#" part.
            int start = ssb.length();
            ssb.append(" #").append(topicTitle).append("#");
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_ff524e));
            ssb.setSpan(foregroundColorSpan, start, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

            groupTagView.setText(ssb);
            groupTagView.setVisibility(View.VISIBLE);
            // A tag click is forwarded as onGroupTagClick for this position.
            groupTagView.setOnClickListener((v) -> onGroupTagClick(v));
        } else {
            groupTagView.setVisibility(View.GONE);
        }
    }

    private void onGroupTagClick(View v) {
        if(squareClickListener != null) {
            squareClickListener.onGroupTagClick(getDataPosition());
        }
    }

    /**
     * Reads bean, which super.setData sets, so it must be called after that.
     */
    private int getSavedState() {
        return adapter.getAudioController().getPlayState(bean.getUnique_key());
    }

    private void saveState(int state) {
        adapter.getAudioController().setPlayState(bean.getUnique_key(), state);
    }

    @Override
    public SquareItem getItem() {
        return sub;
    }

    @Override
    public void onPlayStart(SquareItem item) {

    }

    @Override
    public void onItemDetach(SquareItem item) {

    }

    @Override
    public void onItemAttach(SquareItem item) {

    }

    @Override
    public void release() {
        sub.stopPlayback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.square_image_item;
    }
}
