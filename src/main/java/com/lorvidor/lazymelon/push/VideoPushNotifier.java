/*
 * Shows a single-video push. It decodes the video JSON from the message's extra and logs a receive
 * event, then skips videos already shown under the "vid_" key. Otherwise it builds the tap intent
 * with the video ids and posts either a plain notification or one with the loaded logo. When the
 * JSON is missing or unparsable, it falls back to a plain notification numbered from a running
 * sequence.
 */
package com.lorvidor.lazymelon.push;

import android.app.PendingIntent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.param.log.PushVideoError;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.lib.core.base.param.feed.VideoData;

import java.net.URLDecoder;
import java.util.Map;

/**
 * open_one_video类型推送
 * 热门视频推送
 */

public class VideoPushNotifier extends PushNotifier {

    /**
     * Shared across instances and incremented once per message, so the first message gets 10001;
     * it numbers the fallback notifications that have no video id.
     */
    private static int pushSeq = 10000;

    public void showVideoPush(Map<String, Map<String, String>> msg) {
        try {
            pushSeq++;
            Map<String, String> paramsMap = msg.get("extra");
            Map<String, String> customsMap = msg.get("custom");

            Gson gson = new Gson();

            String extra;
            try {
                extra = URLDecoder.decode(paramsMap.get("extra"));
            } catch (Exception e) {
                extra = null;
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(extra)){   // 如果无法解析，则改为普通通知
                showNotification(getKeyPrefix(),pushSeq + "", "0", "热门视频" , null,extra, null);
                return;
            }

            VideoData videoData;
            try {
                videoData = gson.fromJson(extra, VideoData.class);
            } catch (Exception e) {
                videoData = null;
                e.printStackTrace();
            }
            if (videoData == null){// 无视频数据，改为普通通知
                // init sets the context and title that showNotification needs.
                init(paramsMap, customsMap, pushSeq);
                showNotification(getKeyPrefix(),pushSeq + "", "0", "热门视频" , null ,extra, null);
                return;
            }

            long vid = videoData.getVid();
            String pid = "" + vid;
            // The vid is truncated to int for notifyId; showNotification later parses pid as a
            // long and casts it to int, which gives the same notification id.
            init(paramsMap, customsMap, (int)videoData.getVid());
            // Logged before the duplicate check, so each repeated delivery of the same video
            // counts as received.
            reportReceive("push_video_receive", "", vid, videoData.getCid(), videoData.getCategoryId(), "");
            if (isAlreadyShown(pid)){//已经显示，不显示
                return;
            }
            intent.putExtra("vid", pid);
            intent.putExtra("vc_id", videoData.getVc_id());

            // The vid is the request code, and FLAG_UPDATE_CURRENT replaces the extras of an
            // existing PendingIntent with that code, so a newer push for the same video updates
            // its target.
            pendingIntent = PendingIntent.getActivity(context, (int) vid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (pendingIntent == null) {
                EventLogger.getInstance().logEvent(new PushVideoError(pid, "", "intent_", "0", String.valueOf(pushFrom), "pIntent is NULL"));
                return;
            }

            // 判断机型
            if (!canShowPush(msg)) {
                // Devices that fail the check skip the logo fetch and go straight to the plain
                // notification path.
                showNotification(getKeyPrefix(),pid, "0", "热门视频" , null,extra, null);
            } else {
                loadLogoAndShow(pid, -1, videoData.getLogo(), "0", "热门视频" ,extra);
            }
            // Logged as soon as posting starts; on the logo path the notification appears later,
            // from the image callback.
            reportShow("push_video_show", videoData.getCategoryId(), "", Long.valueOf(vid), Long.valueOf(videoData.getCid()), "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean canShowPush(Map<String, Map<String, String>> msg) {
        // Combines the base brand check with the device blocklist.
        return super.canShowPush(msg) && super.isDeviceSupported();
    }

    @Override
    public String getKeyPrefix() {
        return "vid_";
    }

}
