/*
 * Placeholder for error or empty states: a text label with an optional icon drawn above it. Text,
 * icon and type are read from the DefaultView styleable attributes before the layout is inflated.
 * An explicit icon attribute wins over the drawable picked by type, where 1, 2 and 3 map to the
 * error, empty-page and empty-content drawables. setType, setImgResId and setText change the
 * display afterwards.
 */
package com.lorvidor.lazymelon.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.R;

public class DefaultView extends FrameLayout {
    private int iconResId;
    private String text;
    private TextView textView;
    private int type;
    private boolean canTouch = true;
    private Context context;

    public DefaultView(@NonNull Context context) {
        this(context, null);
    }

    public DefaultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        initView();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DefaultView);
        try {
            // Attributes are read by index (0 text, 1 icon, 2 type), so these indices must match
            // the order in the DefaultView styleable. A missing icon or type reads as 0.
            iconResId = typedArray.getResourceId(1, 0);
            text = typedArray.getString(0);
            type = typedArray.getInteger(2, 0);
        } finally {
            // Recycling in finally returns the array even if a read throws.
            typedArray.recycle();
        }
    }

    private void initView() {
        View rootView = inflate(context, com.zalretor.android.jarvis.R.layout.layout_default_view, this);
        textView = (TextView) rootView.findViewById(com.zalretor.android.jarvis.R.id.tv_default_view);
        // Example: type 2 with no icon attribute shows page_empty, while any icon attribute
        // replaces it. A null or empty text attribute leaves the label empty.
        int iconId = getDrawableTopRes();
        String shownText = "";
        if (iconResId > 0) {
            iconId = iconResId;
        }
        if (!TextUtils.isEmpty(text)) {
            shownText = text;
        }
        if (iconId > 0) {
            setDrawableTop(iconId);
        }
        textView.setText(shownText);
    }

    private int getDrawableTopRes() {
        // Any other type, including 0, negatives or values above 3, gives 0, which means no icon.
        if (type > 0) {
            switch (type) {
                case 1:
                    return com.zalretor.android.jarvis.R.drawable.page_error;
                case 2:
                    return com.zalretor.android.jarvis.R.drawable.page_empty;
                case 3:
                    return com.zalretor.android.jarvis.R.drawable.content_empty;
            }
        }
        return 0;
    }

    private void setDrawableTop(int resId) {
        Drawable icon = context.getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to its minimum
        // width and height.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        textView.setCompoundDrawables(null, icon, null, null);
    }

    public void setType(int type) {
        this.type = type;
        // Unlike construction, this ignores any icon attribute, and an unknown type clears the
        // icon.
        setImgResId(getDrawableTopRes());
    }

    public void setImgResId(@DrawableRes int resId) {
        if (resId == 0) {
            textView.setCompoundDrawables(null, null, null, null);
        } else {
            setDrawableTop(resId);
        }
    }

    public void setText(String text) {
        // Null or empty text is ignored, so the current label stays.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }
}
