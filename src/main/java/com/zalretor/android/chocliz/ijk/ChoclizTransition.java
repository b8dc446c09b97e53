package com.zalretor.android.chocliz.ijk;

import tv.danmaku.ijk.media.uhplayer.IMediaPlayer;

/**
 * Turns a media player's listener calls into a bullet-comment player's events: buffering start
 * is onBuffer, its end onPlay.
 */
public class ChoclizTransition implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnVideoSizeChangedListener {
    private final IChoclizPlayer player;

    public ChoclizTransition(IChoclizPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        player.onComplete();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        return player.onError();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            player.onBuffer();
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            player.onPlay();
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        player.onPrepared();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        player.onSeekComplete(mp.getCurrentPosition());
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        player.onVideoSizeChanged(width, height);
    }
}
