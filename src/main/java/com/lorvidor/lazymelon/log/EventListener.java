/*
 * Receives each LogEvent that is handed to a listener.
 */
package com.lorvidor.lazymelon.log;

public interface EventListener {
  void onEvent(LogEvent event);
}
