package com.zalretor.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.zalretor.record.view.RecordTextLayout;
import com.zalretor.record.view.RecordView;

/**
 * The hold-to-talk bar of the comment, chat and web pages: a RecordView showing its state in a
 * RecordTextLayout (text, mic icon, upload spinner) on a background the page chooses.
 */
public class RecordViewCommon extends RecordView {
    private final RecordTextLayout textLayout;
    private String defaultText = "按住 说话";
    private int textColor;

    public RecordViewCommon(Context context) {
        this(context, null);
    }

    public RecordViewCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
        textLayout = new RecordTextLayout(context);
        addView(textLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        textColor = textLayout.statusText.getCurrentTextColor();
    }

    public void setAudioInputLayoutBg(int drawableId) {
        setBackgroundResource(drawableId);
    }

    public void setDrawableId(int drawableId) {
        textLayout.micIcon.setImageResource(drawableId);
    }

    public void setUploadLoading(int drawableId) {
        textLayout.progressBar.setIndeterminateDrawable(getResources().getDrawable(drawableId));
    }

    public void setTextColor(int colorId) {
        textColor = getResources().getColor(colorId);
        textLayout.statusText.setTextColor(textColor);
    }

    public void setDefaultText(String text) {
        defaultText = text;
        textLayout.statusText.setText(text);
    }

    /**
     * Shows text, with the upload spinner when loading and the mic icon when icon.
     */
    public void setShowText(String text, boolean loading, boolean icon) {
        textLayout.setStatus(text, icon ? View.VISIBLE : View.GONE, loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows text in red while letting go would cancel, else in the bar's colour.
     */
    public void changeCancelBtn(boolean cancel, String text) {
        textLayout.statusText.setText(text);
        textLayout.statusText.setTextColor(cancel ? 0xFFFF5A5F : textColor);
    }

    public void enable() {
        setEnabled(true);
        setShowText(defaultText, false, true);
    }

    /**
     * Ready to record again, whichever voice the page plays back (type 3: a track's url and artwork).
     */
    public void enable(int type, String url, String artwork) {
        enable();
    }

    /**
     * Takes no touches, showing the upload spinner while loading.
     */
    public void disable(boolean loading) {
        setEnabled(false);
        textLayout.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
