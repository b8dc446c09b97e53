package com.zalretor.gift.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The gift banners' round avatar: hdodenhof's CircleImageView under the name the gift and live
 * views use.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
