/*
 * Preloads a video's logo at the size it will be shown, computed by AspectUtils from the screen
 * width, the height left for content and the video's own width and height. init must run first,
 * since it sets the application context used by every size query and by ImageLoader2.
 */
package com.lorvidor.lazymelon.feed.impl;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvidor.lazymelon.feed.api.VideoPreloadService;
import com.lorvidor.lazymelon.uikit.density.AspectUtils;
import com.lorvidor.lazymelon.uikit.density.StatusBarUtils;
import com.lorvidor.lazymelon.uikit.config.BottomBarConfig;
import com.lorvidor.lazymelon.ui.feed.wrapper.FeedVideoUtils;
import com.lorvidor.lazymelon.util.ScreenSizeUtils;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.libs.glide.ImageLoader2;

@Route(path = "/service/video/preload")
public class VideoPreloadServiceImpl implements VideoPreloadService {
    private Context context;

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void preloadLogo(VideoData data) {
        // Videos without a vid are skipped, and a zero width or height from AspectUtils also stops
        // the preload, so nothing loads without a usable size.
        if (FeedVideoUtils.hasNoVid(data)) {
            return;
        }

        int fitWidth = getFitWidth(data);
        int fitHeight = getFitHeight(data);
        if (fitWidth == 0 || fitHeight ==0) {
            return;
        }

        // RESOURCE disk caching stores the decoded image at fitWidth by fitHeight, so a later
        // Glide load at that size can be served from disk.
        ImageLoader2.with(context)
                .load(data.getLogo())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .preload(fitWidth, fitHeight);
    }

    @Override
    public int getFitWidth(VideoData data) {
        // getFitWidth and getFitHeight pass the same screen width and available height, so the two
        // values come from one fit calculation.
        int spaceHeight = getContentWidth();
        return AspectUtils.computeFitWidth(ScreenSizeUtils.getScreenWidth(context),
                spaceHeight,
                data.getWidth(),
                data.getHeight());
    }

    @Override
    public int getFitHeight(VideoData data) {
        int spaceHeight = getContentWidth();
        return AspectUtils.computeFitHeight(ScreenSizeUtils.getScreenWidth(context),
                spaceHeight,
                data.getWidth(),
                data.getHeight());
    }

    /**
     * Returns an available height: screen height minus the navigation bar when the bottom bar is
     * shown, minus the bottom bar when it is sticky, and minus the navigation bar again when
     * StatusBarUtils reports a full one. Example: 1920 - 100 - 150 = 1670 when the bar is shown
     * and sticky but not full.
     */
    private int getContentWidth() {
        int contentHeight = ScreenSizeUtils.getScreenHeight(context);

        if (BottomBarConfig.getInstance().isBottomBarShown()) {
            contentHeight -= BottomBarConfig.getInstance().getNavigationBarHeight(context);
        }

        if (BottomBarConfig.getInstance().isBottomBarSticky()) {
            contentHeight -= BottomBarConfig.getInstance().getBottomBarHeight(context);
        }

        if(StatusBarUtils.hasFullNavigationBar(context)){
            contentHeight -= StatusBarUtils.getNavigationBarHeight(context);
        }

        return contentHeight;
    }
}
