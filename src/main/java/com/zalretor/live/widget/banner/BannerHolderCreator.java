package com.zalretor.live.widget.banner;

/** Gives a new page holder for each banner page. */
public interface BannerHolderCreator {

    BannerViewHolder createViewHolder();
}
