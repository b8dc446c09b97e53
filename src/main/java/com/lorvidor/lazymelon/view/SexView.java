package com.lorvidor.lazymelon.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zalretor.android.jarvis.R;

/**
 * A user's sex as an icon: 1 male, 2 female.
 */
public class SexView extends AppCompatImageView {

    public SexView(Context context) {
        super(context);
    }

    public SexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSex(int sex) {
        setImageResource(sex == 2 ? R.drawable.girl_selected : R.drawable.boy_selected);
    }
}
