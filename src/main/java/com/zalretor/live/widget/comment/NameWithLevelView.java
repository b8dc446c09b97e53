package com.zalretor.live.widget.comment;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zalretor.live.utils.TextSpanBuilder;

/**
 * A user's nick name behind the level badge. Names longer than maxLength are cut and end in "...".
 */
public class NameWithLevelView extends AppCompatTextView {

    public NameWithLevelView(Context context) {
        super(context);
    }

    public NameWithLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNameAndLevel(String name, int maxLength, int level) {
        if (!TextUtils.isEmpty(name) && name.length() > maxLength) {
            name = name.substring(0, maxLength) + "...";
        }
        String levelText = String.valueOf(level);
        // Any non-zero user id makes buildTagText draw the level badge; the name is not clickable.
        setText(TextSpanBuilder.buildTagText(-1, 0, levelText, this, name == null ? "" : name,

                0, levelText.length(), getCurrentTextColor(), "", null));
    }
}
