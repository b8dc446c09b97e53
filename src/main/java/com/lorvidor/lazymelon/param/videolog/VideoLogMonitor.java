package com.lorvidor.lazymelon.param.videolog;

import android.os.Debug;
import android.os.Process;
import android.os.SystemClock;

import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The play-quality log of one feed video: each play attempt is a record (timings, stalls, buffer
 * speed, errors, CPU and memory); doReport sends the records as "video_play_quality" events and
 * starts over.
 */
public class VideoLogMonitor {
    /** CPU and memory are sampled once per video. */
    private boolean cpuMemSent;
    private VideoData videoData;
    private final List<Map<String, Object>> records = new ArrayList<>();
    private Map<String, Object> record;
    private long bufferingStart;
    private boolean preloadSetup;

    public boolean isInit() {
        return videoData != null;
    }

    public void init(VideoData videoData) {
        this.videoData = videoData;
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    /** Starts a record for a play attempt from this source; isPlayError marks a failed one. */
    public void doNewRecord(EMConstant.VideoPlaySource playSource, boolean isPlayError) {
        record = new HashMap<>();
        record.put("source", playSource == null ? "" : playSource.name());
        record.put("play_error", isPlayError ? 1 : 0);
        record.put("bc", 0);
        records.add(record);
    }

    private void put(String key, Object value) {
        if (record == null) {
            doNewRecord(null, false);
        }
        record.put(key, value);
    }

    /** When the video was shown (inw), in milliseconds. */
    public void setInw(long millis) {
        put("inw", millis);
    }

    /** A stall before the first frame: when it began (npl). */
    public void setNpl(long millis) {
        put("npl", millis);
    }

    /** A stall during playback: counted (bc). */
    public void setBc() {
        put("bc", record == null ? 1 : ((Integer) record.get("bc")) + 1);
    }

    public void setFirstRenderTime(long millis) {
        put("first_render", millis);
    }

    public void setFirstBufferTime() {
        put("first_buffer", System.currentTimeMillis());
    }

    public void setBufferingStartTime() {
        bufferingStart = SystemClock.elapsedRealtime();
    }

    public void setBufferingEndTime() {
        if (bufferingStart > 0) {
            long total = record != null && record.get("buffering") != null ? (Long) record.get("buffering") : 0;
            put("buffering", total + SystemClock.elapsedRealtime() - bufferingStart);
            bufferingStart = 0;
        }
    }

    public void setBufferFinish() {
        put("buffer_finish", System.currentTimeMillis());
    }

    public void onBufferDownloadSpeed(String url, double speed, long size) {
        put("speed", speed);
        put("size", size);
    }

    /** Notes whether the video was preloaded into the cache before it played. */
    public void setPreloadFileLength() {
        preloadSetup = true;
        put("preload", 1);
    }

    public boolean isPreloadSetup() {
        return preloadSetup;
    }

    /** The play URL (vu). */
    public void setVU(String url) {
        put("vu", url);
    }

    /** Whether the view's timer fired (tn). */
    public void setTn(boolean fired) {
        put("tn", fired ? 1 : 0);
    }

    public void setErrt(String errt) {
        put("errt", errt);
    }

    public void setVErrt(int code) {
        put("verrt", code);
    }

    public void setExtra(String extra) {
        put("extra", extra);
    }

    public boolean canSendCpuMem() {
        return !cpuMemSent;
    }

    public void setCpuRate() {
        cpuMemSent = true;
        put("cpu_ms", Process.getElapsedCpuTime());
    }

    /** Whether the video is H.265: 1 yes, 0 no, -1 not sampled. */
    public void setH265(int h265) {
        put("h265", h265);
    }

    public void setMemUsage() {
        cpuMemSent = true;
        Debug.MemoryInfo info = new Debug.MemoryInfo();
        Debug.getMemoryInfo(info);
        put("mem_kb", info.getTotalPss());
    }

    /** Sends the records of this video and starts over. */
    public void doReport() {
        for (Map<String, Object> r : records) {
            if (videoData != null) {
                r.put("vid", videoData.getVid());
                r.put("category_id", videoData.getCategoryId());
            }
            LogReporter.getInstance().reportEvent("video_play_quality", String.valueOf(r.get("source")), r);
        }
        records.clear();
        record = null;
        preloadSetup = false;
    }
}
