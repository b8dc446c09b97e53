/*
 * Holds mutable, process-wide defaults for camera streaming, which any code reads and changes
 * through static fields.
 */
package com.zalretor.live.config;

import com.qiniu.pili.droid.streaming.CameraStreamingSetting;

public class StreamingConfig {
    public static boolean frontCamera = true;
    public static boolean debugMode = false;

    /**
     * The preview defaults to the library's medium size level at a 16:9 ratio.
     */
    static public CameraStreamingSetting.PREVIEW_SIZE_LEVEL previewSizeLevel =
        CameraStreamingSetting.PREVIEW_SIZE_LEVEL.MEDIUM;
    static public CameraStreamingSetting.PREVIEW_SIZE_RATIO previewSizeRatio =
        CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
    static public boolean builtInFaceBeauty = false;
    static public boolean continuousFocus = true;
}
