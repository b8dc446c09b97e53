/*
 * Holds one row of the shortcut list. The constructor looks up the text view once, and initData
 * shows a ShortCut's content in it.
 */
package com.zalretor.android.jarvis.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;

public class ShortCutHolder extends RecyclerView.ViewHolder {

    public TextView mWidgetContentTv;

    public ShortCutHolder(View itemView) {
        super(itemView);
        // Looked up once per holder, so recycled rows reuse the same view reference.
        mWidgetContentTv = itemView.findViewById(R.id.widget_content_tv);
    }

    public void initData(final ShortCut shortCut) {
        mWidgetContentTv.setText(shortCut.content);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
