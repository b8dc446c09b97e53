/*
 * Binds a music post: after the common card, it restores and saves the audio item's play state
 * under the post's unique key. It then builds a group-chat tag from the content's topic and fills
 * a MusicWidget with the content's song. Widget taps are redirected to the card root so they act
 * like a tap on the post, while tag and sing taps go to the square click listener with the data
 * position.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.item.AudioItem;
import com.zalretor.square.ui.adapter.item.SquareItem;
import com.zalretor.square.ui.adapter.item.SquareItemListener;
import com.zalretor.square.ui.widget.MusicWidget;

public class MusicViewHolder extends BaseSquareHolder implements SquareItemListener {

    private AudioItem sub;
    private TextView tagView;
    private MusicWidget musicWidget;
    private TextView singView;

    public MusicViewHolder(ViewGroup group, Context context, SquareListAdapter adapter) {
        super(group, context, adapter);
        // sub must exist before initViews, which binds it to contentContainer.
        sub = new AudioItem(this);
        initViews();
    }

    @Override
    public void setData(ListBean listBean) {
        super.setData(listBean);
        // The saved state is applied before setData and read back after it, so any change setData
        // makes is kept for the next bind of the same post.
        sub.setState(getSavedState());
        sub.setData(listBean);
        saveState(sub.getState());
        if (listBean.getContent() != null) {
            // Without a group-chat topic, tagView is cleared so no text from an earlier bind
            // remains.
            if(listBean.getContent().getGroup_chat() != null
                    && listBean.getContent().getGroup_chat().getTopic() != null ) {
                String topicTitle = listBean.getContent().getGroup_chat().getTopic().getText();
                // Titles longer than 7 chars keep the first 7 plus "...": a 9-char title shows 7
                // chars and the ellipsis.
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
                tagView.setText(ssb);
            } else {
                tagView.setText("");
            }

            if (listBean.getContent() != null && listBean.getContent().getSong() != null) {
                // reset runs before each new song is set; when the content has no song, the widget
                // is not touched on this bind.
                musicWidget.reset();
                musicWidget.setData(listBean.getContent().getSong());
                musicWidget.setActive(true);
                musicWidget.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // performClick runs the card root listener set in the base setData, which
                        // opens the post detail and reports the landing event.
                        if (rootLayout != null) {
                            rootLayout.performClick();
                        }
                    }
                });
                musicWidget.setScrollBarVisible(false);
            }
        } else {
            tagView.setText("");
        }

        // Both listeners are set on every bind, even when the content is null, and pass only the
        // data position.
        tagView.setOnClickListener((v) -> onTagClick(v));
        singView.setOnClickListener((v) -> onSingClick(v));
    }

    private void onTagClick(View v) {
        if(squareClickListener != null) {
            squareClickListener.onGroupTagClick(getDataPosition());
        }
    }

    private void onSingClick(View v) {
        if(squareClickListener != null) {
            squareClickListener.onSingClick(getDataPosition());
        }
    }

    private int getSavedState() {
        return adapter.getAudioController().getPlayState(bean.getUnique_key());
    }

    private void saveState(int state) {
        adapter.getAudioController().setPlayState(bean.getUnique_key(), state);
    }

    private void initViews() {
        sub.bindViews(contentContainer);
        tagView = contentContainer.findViewById(R.id.tv_music_tag);
        musicWidget = contentContainer.findViewById(R.id.view_music_widget);
        singView = contentContainer.findViewById(R.id.tv_music_sing);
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
        return R.layout.square_music_item;
    }
}
