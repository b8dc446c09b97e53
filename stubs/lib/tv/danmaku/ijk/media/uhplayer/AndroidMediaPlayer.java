// Stand-in for ijkplayer's AndroidMediaPlayer (uhplayer fork, not published): the platform-player
// choice, played by the same clock as IjkMediaPlayer.
package tv.danmaku.ijk.media.uhplayer;

public class AndroidMediaPlayer extends ClockMediaPlayer {
}
