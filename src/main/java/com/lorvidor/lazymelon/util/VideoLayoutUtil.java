/*
 * Computes the pixel width and height of a video card from the video's dimensions. Both methods
 * choose between two candidate widths: the screen width minus 87dp, and the screen width minus
 * 30dp.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;

import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

/**
 * 获取视频卡片尺寸
 */

public final class VideoLayoutUtil {

    /**
     * For a portrait video narrower than the ratio of the two candidates, the wider candidate is
     * used and scaled by vW/vH; every other shape takes the narrower candidate. For example, a
     * 1080px screen at density 3 gives candidates of 819 and 990, a ratio of about 0.827. A
     * 720x1280 video (ratio 0.5625) gives 990*720/1280 = 556, and 900x1000 gives 737. A null video
     * or zero size gives 990*9/16 = 556.
     */
    public static int computeItemWidth(Context context, VideoData videoData) {
        int itemWidth = 0;
        int vW = videoData == null ? 0 : videoData.getWidth();
        int vH = videoData == null ? 0 : videoData.getHeight();
        int w2hCardWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(AppManger.getInstance().getApp(), 87.0F);
        int h2wCardWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(AppManger.getInstance().getApp(), 30.0F);
        int cardWidth = w2hCardWidth;

        if (vW < vH) {
            if (vH <= 0 || !((vW * 1.0F / vH) >= (w2hCardWidth * 1.0F / h2wCardWidth))) {
                cardWidth = h2wCardWidth;
            }
        } else {
            cardWidth = w2hCardWidth;
        }

        if (vH == 0 || vW == 0) {
            itemWidth = (int) (h2wCardWidth * 9.0F / 16.0F);
        } else if (vW == vH) {
            itemWidth = cardWidth;
        } else if (vW < vH) {
            itemWidth = (int) (cardWidth * 1.0D * vW * 1.0D / vH);
        } else {
            itemWidth = cardWidth;
        }

        return itemWidth;
    }

    /**
     * Mirrors computeItemWidth: a portrait card takes its full candidate width as its height, and
     * a landscape card scales the narrower candidate by vH/vW. With the same numbers, 720x1280
     * gives 990, 1920x1080 gives 819*1080/1920 = 460, a square gives 819, and zero size gives 990.
     */
    public static int computeItemHeight(Context context, VideoData videoData) {
        int itemHeight = 0;
        int vW = videoData == null ? 0 : videoData.getWidth();
        int vH = videoData == null ? 0 : videoData.getHeight();
        int w2hCardWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(AppManger.getInstance().getApp(), 87.0F);
        int h2wCardWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(AppManger.getInstance().getApp(), 30.0F);
        int cardWidth = w2hCardWidth;

        if (vW < vH) {
            if (vW > 0 && ((vH * 1.0F / vW) < (h2wCardWidth * 1.0F / w2hCardWidth))) {
                cardWidth = w2hCardWidth;
            } else {
                cardWidth = h2wCardWidth;
            }
        } else {
            cardWidth = w2hCardWidth;
        }

        if (vH == 0 || vW == 0) {
            itemHeight = h2wCardWidth;
        } else if (vW == vH) {
            itemHeight = cardWidth;
        } else if (vW < vH) {
            itemHeight = (int) (cardWidth * 1.0D);
        } else {
            itemHeight = (int) (cardWidth * vH * 1.0F / vW);
        }

        return itemHeight;
    }
}
