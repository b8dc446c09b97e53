package com.zalretor.live.network.entity;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.log.LogEvent;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pull-stream figures of the room being watched, sent every 30 s as a "live_log" event.
 */
public class LiveLogBean implements LogEvent {

    private String live_id;
    private String ips;
    private String urls;
    private int cdn;
    private int live_player_status;
    private long live_request_start;
    private long live_request_end;
    private long live_first_frame;
    private long live_first_frame_dur;
    private long live_no_first_frame;
    private int block_cnt;
    private int retry_cnt;
    private long block_info_start;
    private long block_info_end;
    private long retry_info_start;
    private long retry_info_end;
    private String retry_info_policy;
    private String retry_info_result_code;
    private long timestamp;

    public String getLive_id() {
        return live_id;
    }

    public void setLive_id(String live_id) {
        this.live_id = live_id;
    }

    public String getIps() {
        return ips;
    }

    public void setIps(String ips) {
        this.ips = ips;
    }

    public String getUrls() {
        return urls;
    }

    public void setUrls(String urls) {
        this.urls = urls;
    }

    public int getCdn() {
        return cdn;
    }

    public void setCdn(int cdn) {
        this.cdn = cdn;
    }

    public int getLive_player_status() {
        return live_player_status;
    }

    public void setLive_player_status(int live_player_status) {
        this.live_player_status = live_player_status;
    }

    public long getLive_request_start() {
        return live_request_start;
    }

    public void setLive_request_start(long live_request_start) {
        this.live_request_start = live_request_start;
    }

    public long getLive_request_end() {
        return live_request_end;
    }

    public void setLive_request_end(long live_request_end) {
        this.live_request_end = live_request_end;
    }

    public long getLive_first_frame() {
        return live_first_frame;
    }

    public void setLive_first_frame(long live_first_frame) {
        this.live_first_frame = live_first_frame;
    }

    public long getLive_first_frame_dur() {
        return live_first_frame_dur;
    }

    public void setLive_first_frame_dur(long live_first_frame_dur) {
        this.live_first_frame_dur = live_first_frame_dur;
    }

    public long getLive_no_first_frame() {
        return live_no_first_frame;
    }

    public void setLive_no_first_frame(long live_no_first_frame) {
        this.live_no_first_frame = live_no_first_frame;
    }

    public int getBlock_cnt() {
        return block_cnt;
    }

    public void setBlock_cnt(int block_cnt) {
        this.block_cnt = block_cnt;
    }

    public int getRetry_cnt() {
        return retry_cnt;
    }

    public void setRetry_cnt(int retry_cnt) {
        this.retry_cnt = retry_cnt;
    }

    public long getBlock_info_start() {
        return block_info_start;
    }

    public void setBlock_info_start(long block_info_start) {
        this.block_info_start = block_info_start;
    }

    public long getBlock_info_end() {
        return block_info_end;
    }

    public void setBlock_info_end(long block_info_end) {
        this.block_info_end = block_info_end;
    }

    public long getRetry_info_start() {
        return retry_info_start;
    }

    public void setRetry_info_start(long retry_info_start) {
        this.retry_info_start = retry_info_start;
    }

    public long getRetry_info_end() {
        return retry_info_end;
    }

    public void setRetry_info_end(long retry_info_end) {
        this.retry_info_end = retry_info_end;
    }

    public String getRetry_info_policy() {
        return retry_info_policy;
    }

    public void setRetry_info_policy(String retry_info_policy) {
        this.retry_info_policy = retry_info_policy;
    }

    public String getRetry_info_result_code() {
        return retry_info_result_code;
    }

    public void setRetry_info_result_code(String retry_info_result_code) {
        this.retry_info_result_code = retry_info_result_code;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void incrementBlockCount() {
        block_cnt++;
    }

    public void incrementRetryCount() {
        retry_cnt++;
    }

    /** Stamps the time and returns this bean, ready to dispatch. */
    public LiveLogBean generatorData() {
        timestamp = System.currentTimeMillis();
        return this;
    }

    /** Clears the counts and the block/retry spans of the period just sent. */
    public void resetLogData() {
        block_cnt = 0;
        retry_cnt = 0;
        block_info_start = 0;
        block_info_end = 0;
        retry_info_start = 0;
        retry_info_end = 0;
        retry_info_policy = null;
        retry_info_result_code = null;
    }

    @Override
    public String getEventType() {
        return "live_log";
    }

    @Override
    public JSONObject getEventBody() {
        try {
            return new JSONObject(new Gson().toJson(this));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
