package com.zalretor.square.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lorvidor.lazymelon.chatgroup.Music;

/**
 * Shows a post's song as its lyrics; while active the lyrics scroll as a marquee.
 */
public class MusicWidget extends AppCompatTextView {

    public MusicWidget(Context context) {
        super(context);
    }

    public MusicWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void reset() {
        setText(null);
        setActive(false);
    }

    public void setData(Music music) {
        setText(music == null ? null : music.getLyrics());
    }

    public void setActive(boolean active) {
        setSingleLine(true);
        setEllipsize(active ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setSelected(active);
    }

    public void setScrollBarVisible(boolean visible) {
        setVerticalScrollBarEnabled(visible);
    }
}
