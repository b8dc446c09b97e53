/*
 * Callback reporting a new playback rate or pitch as a float.
 */
package com.lorvidor.lazymelon.player;

public interface RateListener {
	public void onRateChanged(float rate);
	public void onPitchChanged(float pitch);
}
