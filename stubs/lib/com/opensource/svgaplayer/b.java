// Stand-in for SVGAPlayer-Android (JitPack only, not served here), under the obfuscated name the
// app uses for the playback callback: a(frame, percentage) on each frame, a() when finished, b()
// when a loop repeats.
package com.opensource.svgaplayer;

public interface b {
    void a(int frame, double percentage);

    void a();

    void b();
}
