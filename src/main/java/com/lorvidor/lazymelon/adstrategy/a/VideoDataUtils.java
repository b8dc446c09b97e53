/*
 * Static checks on feed VideoData cards; hasVideoObject is true only when the card and its object
 * are both non-null.
 */
package com.lorvidor.lazymelon.adstrategy.a;

import com.zalretor.android.lib.core.base.param.feed.VideoData;

public class VideoDataUtils {

    public static boolean shouldSkipVideo(int index, VideoData cardData) {
        return false;
    }

    public static boolean hasVideoObject(VideoData cardData) {
        return cardData != null && cardData.getObject() != null;
    }
}
