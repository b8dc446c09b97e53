/*
 * Chat list row for a text message: it shows the text, sets a send-progress indicator and sends a
 * long press to the adapter's report flow.
 */
package com.lorvidor.lazymelon.chatgroup.adapter;

import android.view.View;

import com.lorvidor.lazymelon.chatgroup.model.ChatMessage;
import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;
import com.lorvidor.lazymelon.chatgroup.view.LineSpaceExtraCompatTextView;
import com.zalretor.android.jarvis.R;

public class TextHolder extends ChatUserViewHolder {

    private final View progress;
    protected LineSpaceExtraCompatTextView tvContent;

    public TextHolder(View itemView, ChatProxy proxy) {
        super(itemView, proxy);
        progress = itemView.findViewById(R.id.progress);
        tvContent = itemView.findViewById(R.id.content);
    }

    @Override
    public void bindData(ChatMessage data, final int position) {
        super.bindData(data, position);
        // Rows using view_item_chat_txt never show progress, and other layouts show it only for
        // status 100. INVISIBLE rather than GONE keeps the progress view's space, so the layout
        // does not shift.
        if (data.layoutType == R.layout.view_item_chat_txt){
            progress.setVisibility(View.INVISIBLE);
        }else {
            if (data.status == 102) {
                progress.setVisibility(View.INVISIBLE);
            } else if (data.status == 100) {
                progress.setVisibility(View.VISIBLE);
            } else {
                progress.setVisibility(View.INVISIBLE);
            }
        }

        tvContent.setText(data.content);
        tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The adapter's report result decides whether the long press is consumed.
                return getAdapter().report(position,TextHolder.this);
            }
        });
    }

    @Override
    protected void onClick(ChatMessage data, int position) {

    }

    @Override
    protected void activate() {

    }

    @Override
    protected void deactivate() {

    }
}
