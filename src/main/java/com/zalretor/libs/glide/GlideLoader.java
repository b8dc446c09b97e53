package com.zalretor.libs.glide;

/**
 * GlideApp under the name the feed's avatar and the live hall use.
 */
public class GlideLoader extends GlideApp {

    protected GlideLoader() {
    }
}
