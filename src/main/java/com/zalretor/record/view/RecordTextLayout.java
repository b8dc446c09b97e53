/*
 * Label with a mic icon, status text and progress bar that shows either guide content or a fixed
 * recording style. refresh draws the GuideItem: a non-empty icon string is loaded through
 * ImageLoader2, and an empty one falls back to a bundled mic image in its feed or normal variant.
 * An empty title falls back to the default hint. Once setRecordingStyle sets textMode, refresh
 * returns early, so later guide items are stored but not drawn.
 */
package com.zalretor.record.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.jarvis.R;
import com.zalretor.libs.glide.ImageLoader2;
import com.zalretor.record.b.GuideItem;

public class RecordTextLayout extends LinearLayout{

    public TextView statusText;

    public ImageView micIcon;

    public ProgressBar progressBar;

    /**
     * Set only by setRecordingStyle and never cleared in this class.
     */
    boolean textMode;

    boolean feedMode = false;

    private final String defaultHint = "按住 评论";

    /**
     * Starts as a title-only item with no icon, so the first refresh uses the bundled mic image
     * and the default hint.
     */
    GuideItem guideItem = new GuideItem(defaultHint);

    public RecordTextLayout(Context context) {
        this(context, null);
    }

    public RecordTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View v = LayoutInflater.from(context).inflate(R.layout.record_view_text_layout, this);
        statusText = v.findViewById(R.id.tv_audio_status_normal);
        micIcon = v.findViewById(R.id.v_earphone_icon_normal);
        progressBar = v.findViewById(R.id.pb_dialog_progress_normal);
    }

    public void setStatus(String text, int iconVisibility, int progressVisibility) {
        statusText.setText(text);
        micIcon.setVisibility(iconVisibility);
        progressBar.setVisibility(progressVisibility);
    }

    public void setGuideItem(GuideItem guideItem) {
        this.guideItem = guideItem;
        refresh();
    }

    public void setFeedMode() {
        statusText.setTextColor(getContext().getResources().getColor(R.color.record_feed_voice_color));
        feedMode = true;
        // Feed mode changes the icon at once only when the guide has no icon. A loaded guide image
        // is left in place, and later refresh calls also pick the feed variant.
        if (TextUtils.isEmpty(guideItem.icon)) {
            micIcon.setImageResource(R.drawable.record_icon_control_mic_orange_feed);
        }
    }

    public void refresh() {
        if (textMode) {
            return;
        }
        if (TextUtils.isEmpty(guideItem.icon)) {
            if (feedMode) {
                micIcon.setImageResource(R.drawable.record_icon_control_mic_orange_feed);
            } else {
                micIcon.setImageResource(R.drawable.record_icon_control_mic_orange);
            }
        } else {
            ImageLoader2.with(getContext()).load(guideItem.icon).into(micIcon);
        }
        if (TextUtils.isEmpty(guideItem.title)) {
            statusText.setText(defaultHint);
        } else {
            statusText.setText(guideItem.title);
        }
        // refresh always ends with the icon shown and the progress bar hidden, overriding any
        // visibility set earlier through setStatus.
        micIcon.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void setRecordingStyle() {
        textMode = true;
        // Replaces the icon's layout params with wrap-content size and a 1 dp right margin
        // converted to pixels.
        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = DensityUtil.dip2px(getContext(), 1.f);
        micIcon.setLayoutParams(lp);
        micIcon.setImageResource(R.drawable.record_icon_mic_white);
        statusText.setText("按住说话");
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusText.setTextColor(Color.parseColor("#FFFFFF"));
    }
}
