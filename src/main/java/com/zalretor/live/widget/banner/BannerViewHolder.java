package com.zalretor.live.widget.banner;

import android.content.Context;
import android.view.View;

/** Makes and binds the view of one banner page. */
public interface BannerViewHolder<T> {

    View createView(Context context, int position);

    void bindView(Context context, int position, T data);
}
