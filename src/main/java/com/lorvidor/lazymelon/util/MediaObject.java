package com.lorvidor.lazymelon.util;

/**
 * A recorded video made of parts, each part one file on disk.
 */
public class MediaObject {
    public static class MediaPart {
        public String mediaPath;
    }
}
