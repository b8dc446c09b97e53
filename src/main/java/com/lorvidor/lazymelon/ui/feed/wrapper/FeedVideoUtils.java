/*
 * Static helpers for feed videos. They provide classification checks, which delegate to
 * CommonHelper or read VideoData fields, query decoration for topic-video URLs, and rendering of
 * "index/length" labels in a TextView. The two public ConcurrentHashMaps are static maps keyed by
 * string that any thread can reach.
 */
package com.lorvidor.lazymelon.ui.feed.wrapper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lorvidor.lazymelon.chatgroup.model.ChatGroup;
import com.lorvidor.lazymelon.commonlib.CommonHelper;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedVideoUtils {
    public static ConcurrentHashMap<String, ChatGroup.GroupInfosBean> groupInfoCache = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, Integer> groupCountCache = new ConcurrentHashMap<>();

    /**
     * Each parameter is joined with "&", so the url is expected to already carry a query. Only the
     * category value is URL-encoded. Non-topic videos return the url unchanged.
     */
    public static String appendVideoParams(VideoData videoData, String url){
        if(isTopicVideo(videoData)) {
            return new StringBuilder(url).append("&")
                    .append("category=" + URLEncoder.encode(videoData.getCategory()))
                    .append("&")
                    .append("cur_topic_len=" + videoData.getCur_topic_len())
                    .append("&")
                    .append("vc_id=" + videoData.getVc_id())
                    .append("&")
                    .append("cur_topic_vid_idx=" + videoData.getCur_topic_vid_idx()).toString();
        }else {
            return url;
        }
    }

    public static boolean isTopicVideo(VideoData videoData) {
        return CommonHelper.isTopicOrVcRecommend(videoData);
    }

    public static boolean isTopicTail(VideoData videoData){
        return CommonHelper.isVcRecommend(videoData);
    }

    public static boolean isVcCardVideo(VideoData videoData){
        // This is true only for a non-null video whose VC card has qtype 1.
        return videoData != null && videoData.getVcCard() != null && videoData.getVcCard().getQtype() == 1;
    }

    /**
     * This is true only for a vid of exactly 0 and false for null. hasValidVid requires vid > 0,
     * so a negative vid passes neither check.
     */
    public static boolean hasNoVid(VideoData videoData) {
        return videoData != null && videoData.getVid() == 0;
    }

    public static void showTopicIndex(TextView indexView, VideoData videoData) {
        if (videoData == null){
            return;
        }
        // The topic index is shown as stored, without adding 1, and in highlighted form.
        int index = videoData.getCur_topic_vid_idx();
        int len = videoData.getCur_topic_len();
        showHighlightedIndex(indexView, index, len);
    }

    /**
     * Converts a zero-based index to one-based: index 0 in a group of 12 shows "1/12", without
     * highlighting.
     */
    public static void showIndex(TextView indexView, int index, int groupCount) {
        renderIndex(indexView, index + 1, groupCount, false);
    }

    private static void showHighlightedIndex(TextView indexView, int index, int len) {
        renderIndex(indexView, index, len, true);
    }

    /**
     * count is the length of the index digits alone, so only that part, such as "3" in "3/10",
     * gets the 16dp size and, when highlighted, the theme color.
     */
    private static void renderIndex(TextView indexView, int index, int len, boolean highlight) {
        StringBuilder indexBuilder = new StringBuilder();
        indexBuilder.append(index);
        int count = indexBuilder.length();
        indexBuilder.append("/" + len);
        SpannableString spannableString = new SpannableString(indexBuilder.toString());
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(16, true);
        spannableString.setSpan(sizeSpan, 0, count, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (highlight) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(indexView.getResources().getColor(R.color.jarvis_theme_color));
            spannableString.setSpan(colorSpan, 0, count, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        indexView.setText(spannableString);
    }

    public static void fillJsonParams(VideoData videoData, JSONObject json) throws JSONException {
        CommonHelper.putVideoTypeInfo(videoData, json);
    }

    public static boolean hasValidVid(VideoData videoData) {
        return videoData != null && videoData.getVid() > 0;
    }
}
