/*
 * Concrete listener combining every PlayerListeners interface, forwarding all events to one
 * PlayCallback.
 */
package com.zalretor.live.voice.player;

public class PlayerListener extends PlayerListeners.InfoListener  {

  PlayerListener(PlayCallback callback) {
    super(callback);
  }


}
