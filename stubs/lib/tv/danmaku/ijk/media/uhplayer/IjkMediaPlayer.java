// Stand-in for ijkplayer's IjkMediaPlayer (uhplayer fork, not published; native decoder): the
// options are kept but change nothing, as the player plays by the clock.
package tv.danmaku.ijk.media.uhplayer;

public class IjkMediaPlayer extends ClockMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_SILENT = 8;
    public static final int SDL_FCC_RV32 = 0x32335652;

    public static void native_setLogLevel(int level) {
    }

    public void setSpeed(float speed) {
        setPlaybackSpeed(speed);
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }
}
