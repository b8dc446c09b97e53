/*
 * Logs playback stalls. The block count and the start and end values are read once from
 * LiveLogReporter at construction, with start and end nested under block_info, while the base
 * class adds room, show and URL fields when the body is read.
 */
package com.zalretor.live.log.stream;

import com.zalretor.live.utils.LiveLogReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamBlockLog extends BaseStreamLog {

    public StreamBlockLog(long rId, long sId) {
        super(rId, sId);
        try {
            JSONObject infoObj = new JSONObject();
            infoObj.put("start", LiveLogReporter.getInstance().getBlockInfoStart());
            infoObj.put("end", LiveLogReporter.getInstance().getBlockInfoEnd());

            body.put("block_cnt", LiveLogReporter.getInstance().getBlockCnt());
            body.put("block_info", infoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getEventType() {
        return "stream_block";
    }
}
