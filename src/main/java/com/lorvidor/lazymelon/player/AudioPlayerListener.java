/*
 * Callbacks passed to AudioPlayer.play. onDuration carries the remaining seconds, and onError's
 * result is returned to the media player.
 */
package com.lorvidor.lazymelon.player;

public interface AudioPlayerListener {
	public void onBuffer();
	public void onPlay();
	public boolean onError();
	public void onComplete();
	public void onVideoSizeChanged(int width, int height);
	public void onRelease();
	public void onDuration(int sec);
	public void onSeekComplete(long pos);
}
