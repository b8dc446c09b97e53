package com.lorvidor.lazymelon.uikit.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The bottom sheet behaviour that layouts name under the uikit package: the design library's.
 */
public class BottomSheetBehavior<V extends View> extends android.support.design.widget.BottomSheetBehavior<V> {

    public BottomSheetBehavior() {
        super();
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
