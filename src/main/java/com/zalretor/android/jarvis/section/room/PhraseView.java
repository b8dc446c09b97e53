/*
 * Shows one character of an idiom: a pinyin view and a character view inflated from a layout, with
 * a background view behind them. setText fills the views from a word entry. hide then decides
 * which views are shown, based on the pure, board and first flags set beforehand.
 */
package com.zalretor.android.jarvis.section.room;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.jarvis.api.IdiomBean;

import me.grantland.widget.AutofitTextView;

public class PhraseView extends LinearLayout {
    private final TextView tvPhraseLetter;
    private final FrameLayout root;
    private TextView tvPhrase;
    private boolean isFirst;
    private boolean pure;
    private boolean board;

    public PhraseView(Context context) {
        this(context, null, 0);
    }

    public PhraseView(Context context, int layout) {
        this(context, null, layout);
    }

    public PhraseView(Context context, AttributeSet attrs, int layout) {
        this(context, attrs, 0, layout);
    }

    public PhraseView(Context context, AttributeSet attrs, int defStyleAttr, int layout) {
        super(context, attrs, defStyleAttr);

        // A layout of 0 picks the default view_phrase; PhraseLayout passes view_phrase_first for
        // its first child.
        LayoutInflater.from(context).inflate(layout == 0 ? R.layout.view_phrase : layout, this, true);
        setClipChildren(false);
        tvPhrase = findViewById(R.id.tv_phrase);
        tvPhraseLetter = findViewById(R.id.tv_phrase_letter);
        root = findViewById(R.id.ll_ph);
    }

    public void setText(IdiomBean.WordsBean word) {
        String pinyin = word.getPinyin();
        String pinyinTone = word.getPinyin_tone();
        // In first mode the letter view gets the pinyin with autofit sizing. Otherwise the pinyin
        // goes to tvPhrase and the letter view shows the character. The toned pinyin is used when
        // non-empty, and the plain pinyin otherwise.
        if (isFirst) {
            if (tvPhraseLetter instanceof AutofitTextView) {
                ((AutofitTextView) tvPhraseLetter).setSizeToFit(true);
            }
            tvPhraseLetter.setText(TextUtils.isEmpty(pinyinTone) ? pinyin :  pinyinTone);
        } else {
            if (tvPhraseLetter instanceof AutofitTextView) {
                ((AutofitTextView) tvPhraseLetter).setSizeToFit(false);
            }
            tvPhrase.setText(TextUtils.isEmpty(pinyinTone) ? pinyin :  pinyinTone);
            tvPhraseLetter.setText(word.getText());
        }
    }

    public void isFirst(boolean first) {
        this.isFirst = false;
    }

    public void hide(boolean needHide, boolean portrait) {
        // Alpha is reset to 1 first, so views faded by PhraseLayout.out reappear.
        findViewById(R.id.ph_view_bg).setAlpha(1f);
        tvPhraseLetter.setVisibility(VISIBLE);
        tvPhrase.setAlpha(1f);
        if (!needHide) {
            tvPhrase.setVisibility(VISIBLE);
        } else {
            tvPhrase.setVisibility(INVISIBLE);
        }

        // Later checks override earlier ones. With needHide false, portrait true and pure false,
        // tvPhrase goes VISIBLE, then GONE here, then INVISIBLE at the portrait check.
        if (pure) {
            // 无背景
            findViewById(R.id.ph_view_bg).setAlpha(0f);
            root.setBackgroundColor(Color.TRANSPARENT);
        } else if (!needHide && !portrait) {
            tvPhrase.setVisibility(VISIBLE);
        } else {
            tvPhrase.setVisibility(GONE);
        }

        if (portrait) {
            tvPhrase.setVisibility(INVISIBLE);
        }

        if (isFirst) {
            tvPhrase.setVisibility(GONE);
        }

        // A hidden character also disables its root view.
        root.setEnabled(!needHide);

        if (board) {
            tvPhraseLetter.setVisibility(INVISIBLE);
        }
    }

    public void setPure(boolean pure) {
        this.pure = pure;
    }

    public void setBoard(boolean board) {
        this.board = board;
    }
}
