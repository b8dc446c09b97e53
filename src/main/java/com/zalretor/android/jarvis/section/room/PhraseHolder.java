/*
 * Binds one idiom row: the idiom's characters in a PhraseLayout, its explanation text, and two
 * connector lines whose visibility depends on the row's place in the list.
 */
package com.zalretor.android.jarvis.section.room;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.jarvis.api.IdiomBean;

public class PhraseHolder extends RecyclerView.ViewHolder {

    private final PhraseLayout phNote;
    private final TextView tvNote;
    private final View line;
    private final View lineBottom;

    public PhraseHolder(View view) {
        super(view);
        phNote = view.findViewById(R.id.ph_note);
        tvNote = view.findViewById(R.id.ph_detail_note);
        line = view.findViewById(R.id.line_ph_note);
        lineBottom = view.findViewById(R.id.line_ph_note_bottom);
    }

    public void initData(IdiomBean item, boolean isFirst, boolean isLast, boolean isOnly) {
        // isOnly is tested first, so a single row hides both lines even if isFirst and isLast are
        // also true. A first row hides only the top line, and a last row hides only the bottom
        // one.
        if (isOnly) {
            line.setVisibility(View.INVISIBLE);
            lineBottom.setVisibility(View.INVISIBLE);
        } else if (isFirst) {
            line.setVisibility(View.INVISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
        } else if (isLast) {
            line.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
            lineBottom.setVisibility(View.VISIBLE);
        }
        // The row is always drawn non-portrait and not as the first idiom.
        phNote.setPhrase(item, false, false);
        // A null or empty explanation is shown as 暂无.
        String explain = TextUtils.isEmpty(item.getExplain()) ? "暂无" : item.getExplain();
        tvNote.setText("【释义】" + explain + "");
    }
}
