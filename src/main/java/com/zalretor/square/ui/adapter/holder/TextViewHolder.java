/*
 * Binds a text post: after the common card, it restores the audio item's play state from the
 * adapter's audio controller, binds the item and saves its state back. It then shows the content
 * text, or hides the text view when the text is empty or the content is missing.
 */
package com.zalretor.square.ui.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.square.network.entity.ListBean;
import com.zalretor.square.ui.adapter.SquareListAdapter;
import com.zalretor.square.ui.adapter.item.AudioItem;
import com.zalretor.square.ui.adapter.item.SquareItem;
import com.zalretor.square.ui.adapter.item.SquareItemListener;

public class TextViewHolder extends BaseSquareHolder implements SquareItemListener {

    private AudioItem sub;
    private TextView textView;

    public TextViewHolder(ViewGroup group, Context context, SquareListAdapter adapter) {
        super(group, context, adapter);
        // Created after super returns and before initViews, which binds it to contentContainer.
        sub = new AudioItem(this);
        initViews();
    }

    @Override
    public void setData(ListBean listBean) {
        super.setData(listBean);
        // The saved state is applied before setData and read back after it, so any change setData
        // makes is kept for the next bind of the same post key.
        sub.setState(getSavedState());
        sub.setData(listBean);
        saveState(sub.getState());

        // With null content, textView is hidden, so no text from an earlier bind stays.
        if(listBean.getContent() != null) {
            if(TextUtils.isEmpty(listBean.getContent().getText())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(listBean.getContent().getText());
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Keyed by bean's unique key, so it is valid only after super.setData has stored the bean.
     */
    private int getSavedState() {
        return adapter.getAudioController().getPlayState(bean.getUnique_key());
    }

    private void saveState(int state) {
        adapter.getAudioController().setPlayState(bean.getUnique_key(), state);
    }

    private void initViews() {
        textView = contentContainer.findViewById(R.id.tv_square_text);
        sub.bindViews(contentContainer);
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
        return R.layout.square_text_item;
    }
}
