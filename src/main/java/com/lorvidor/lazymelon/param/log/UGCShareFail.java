/*
 * Log event "ugc_share_fail" for a failed share: the constructor copies the video's ids, ranking
 * fields and comment count from VideoData, plus the share method and failure reason, into one JSON
 * body.
 */
package com.lorvidor.lazymelon.param.log;

import com.lorvidor.lazymelon.log.LogEvent;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class UGCShareFail implements LogEvent {

    private JSONObject body;
    public UGCShareFail(VideoData videoData, EMConstant.ShareMethod shareMethod, String fail) {
        body = new JSONObject();
        // The puts run in order inside one try; if one throws JSONException, later keys such as
        // "reason" and "extra" are not written and the error is dropped.
        try {
            body.put("vid", videoData.getVid());
            body.put("category_id", videoData.getCategoryId());
            body.put("strategy", videoData.getStrategy());
            body.put("score", videoData.getScore());
            body.put("ab", videoData.getAb());
            body.put("author_type", videoData.getAuthorType());
            body.put("author_id", videoData.getAuthorId());
            body.put("cid", videoData.getCid());
            body.put("impression_id", videoData.getImpressionId());
            body.put("source", shareMethod.toString());
            body.put("comm_cnts", videoData.getCommentNum());
            body.put("reason", fail);
            body.put("extra", videoData.getExtra());
        } catch (JSONException e) {
        }
    }
    @Override
    public JSONObject getEventBody() {
        return body;
    }

    @Override
    public String getEventType() {
        return "ugc_share_fail";
    }
}
