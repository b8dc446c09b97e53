package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.ArrayList;
import java.util.List;

/**
 * The device id and the video decoders the device has, by codec.
 */
public class DeviceUtil {

    public static String getDeviceId(Context context) {
        return AppInfoUtils.getDeviceId(context);
    }

    /** The names of the decoders of H.264 video. */
    public static List<String> getAvcInfo() {
        return decoders("video/avc");
    }

    /** The names of the decoders of H.265 video. */
    public static List<String> getHevcInfo() {
        return decoders("video/hevc");
    }

    private static List<String> decoders(String mimeType) {
        List<String> names = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    names.add(info.getName());
                    break;
                }
            }
        }
        return names;
    }
}
