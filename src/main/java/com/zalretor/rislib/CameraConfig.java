/*
 * Holds a camera id and CameraInfo assembled through the nested Builder, and reports orientation
 * plus fixed mirror and crop flags used to set up rendering.
 */
package com.zalretor.rislib;

import android.hardware.Camera.CameraInfo;

public class CameraConfig {

    private Builder builder;
    private int cameraId;
    private boolean enabled = true;
    private CameraInfo cameraInfo = null;

    private CameraConfig(Builder builder) {
        this.builder = builder;
        this.cameraId = builder.getCameraId();
        this.cameraInfo = builder.getCameraInfo();
    }

    public static class Builder {
        private int cameraId = 0;
        /**
         * A fresh CameraInfo, whose orientation stays 0 unless set.
         */
        private CameraInfo cameraInfo = new CameraInfo();

        public Builder setCameraInfo(CameraInfo cameraInfo) {
            this.cameraInfo = cameraInfo;
            return this;
        }

        public CameraInfo getCameraInfo() {
            return this.cameraInfo;
        }

        public Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public int getCameraId() {
            return this.cameraId;
        }

        public CameraConfig build() {
            return new CameraConfig(this);
        }
    }

    public int getOrientation() {
        // Null only if setCameraInfo(null) was used, and then rendering sees 0 degrees.
        if (cameraInfo == null)
            return 0;
        return this.cameraInfo.orientation;
    }

    public boolean isMirror() {
        // Always true, and isCropped always false, whatever the camera info says.
        return true;
    }

    public boolean isCropped() {
        return false;
    }
}
