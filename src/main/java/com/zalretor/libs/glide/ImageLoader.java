package com.zalretor.libs.glide;

/**
 * GlideApp under its older name.
 */
public class ImageLoader extends GlideApp {

    protected ImageLoader() {
    }
}
