// Stand-in for the "effects" GL video-effects kit (com.effects, vendor module with native code, not
// served here): GL texture set-up; no GL context here, so no texture is made.
package com.effects.glutils;

public class GlUtils {
    public static void createTextures(int width, int height, int[] textureIds, int target) {
    }
}
