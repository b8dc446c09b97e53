// Stand-in for ijkplayer's TextureMediaPlayer (uhplayer fork, not published): wraps a player to
// keep its display across views; here it passes every call to the wrapped player.
package tv.danmaku.ijk.media.uhplayer;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.uhplayer.misc.IMediaDataSource;

public class TextureMediaPlayer implements IMediaPlayer {
    private final IMediaPlayer player;

    public TextureMediaPlayer(IMediaPlayer player) {
        this.player = player;
    }

    @Override public void setDisplay(SurfaceHolder sh) { player.setDisplay(sh); }
    @Override public void setSurface(Surface surface) { player.setSurface(surface); }
    @Override public void setDataSource(String path) throws IOException { player.setDataSource(path); }
    @Override public void setDataSource(Context context, Uri uri) throws IOException { player.setDataSource(context, uri); }
    @Override public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException { player.setDataSource(context, uri, headers); }
    @Override public void setDataSource(IMediaDataSource mediaDataSource) { player.setDataSource(mediaDataSource); }
    @Override public void prepareAsync() { player.prepareAsync(); }
    @Override public void start() { player.start(); }
    @Override public void stop() { player.stop(); }
    @Override public void pause() { player.pause(); }
    @Override public void seekTo(long msec) { player.seekTo(msec); }
    @Override public boolean isPlaying() { return player.isPlaying(); }
    @Override public long getCurrentPosition() { return player.getCurrentPosition(); }
    @Override public long getDuration() { return player.getDuration(); }
    @Override public void release() { player.release(); }
    @Override public void reset() { player.reset(); }
    @Override public void setVolume(float leftVolume, float rightVolume) { player.setVolume(leftVolume, rightVolume); }
    @Override public void setAudioStreamType(int streamtype) { player.setAudioStreamType(streamtype); }
    @Override public void setScreenOnWhilePlaying(boolean screenOn) { player.setScreenOnWhilePlaying(screenOn); }
    @Override public void setOnPreparedListener(OnPreparedListener listener) { player.setOnPreparedListener(listener); }
    @Override public void setOnCompletionListener(OnCompletionListener listener) { player.setOnCompletionListener(listener); }
    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) { player.setOnBufferingUpdateListener(listener); }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener listener) { player.setOnSeekCompleteListener(listener); }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) { player.setOnVideoSizeChangedListener(listener); }
    @Override public void setOnErrorListener(OnErrorListener listener) { player.setOnErrorListener(listener); }
    @Override public void setOnInfoListener(OnInfoListener listener) { player.setOnInfoListener(listener); }
    @Override public void setOnTimedTextListener(OnTimedTextListener listener) { player.setOnTimedTextListener(listener); }
}
