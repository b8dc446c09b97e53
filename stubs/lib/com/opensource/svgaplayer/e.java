// Stand-in for SVGAPlayer-Android (JitPack only, not served here), under the obfuscated name the
// app uses for the dynamic entity: the texts and pictures put in place of named layers.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.text.TextPaint;

import java.util.HashMap;
import java.util.Map;

public class e {
    final Map<String, String> texts = new HashMap<>();
    final Map<String, Bitmap> images = new HashMap<>();

    public void a(String text, TextPaint paint, String forKey) {
        texts.put(forKey, text);
    }

    public void a(Bitmap bitmap, String forKey) {
        images.put(forKey, bitmap);
    }
}
