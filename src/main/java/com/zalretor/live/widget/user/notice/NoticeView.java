package com.zalretor.live.widget.user.notice;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalretor.live.network.entity.live_msg.PlainData;
import com.zalretor.live.utils.html.HtmlUtils;

/** The room's notice bar: a notice or a big gift's text shows for a few seconds, then hides. */
public class NoticeView extends AppCompatTextView {

    private static final long SHOW_TIME = 5000;

    private final Runnable hide = () -> setVisibility(GONE);

    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void showNotice(PlainData data) {
        if (data == null || data.getText() == null) {
            return;
        }
        setText(HtmlUtils.fromHtml(data.getText()));
        setVisibility(VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, SHOW_TIME);
    }

    public void showBigGift(PlainData data) {
        showNotice(data);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(hide);
    }
}
