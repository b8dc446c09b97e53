package com.zalretor.live.widget.banner;

import android.content.Context;
import android.util.AttributeSet;

/** The activity banner of the live room's floating window. */
public class LiveRoomPopBanner<T> extends LiveBannerView<T> {

    public LiveRoomPopBanner(Context context) {
        super(context);
    }

    public LiveRoomPopBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
