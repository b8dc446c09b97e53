package com.zalretor.libs.glide;

/**
 * GlideApp under the name most image callers use.
 */
public class ImageLoader2 extends GlideApp {

    protected ImageLoader2() {
    }
}
