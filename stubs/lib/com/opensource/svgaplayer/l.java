// Stand-in for SVGAPlayer-Android (JitPack only, not served here), under the obfuscated name the
// app uses for its video entity: a parsed animation's frame rate and frame count (its pictures are
// not kept; the stand-in draws none).
package com.opensource.svgaplayer;

public class l {
    final int fps;
    final int frames;

    l(int fps, int frames) {
        this.fps = fps;
        this.frames = frames;
    }
}
