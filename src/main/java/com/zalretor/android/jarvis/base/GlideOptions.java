package com.zalretor.android.jarvis.base;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type, kept by GlideRequests (Glide's annotation processor would
 * generate it from BaseGlide).
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
