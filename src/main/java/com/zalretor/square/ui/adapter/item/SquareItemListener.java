/*
 * Callbacks a holder receives when an item starts playing, attaches or detaches.
 */
package com.zalretor.square.ui.adapter.item;

public interface SquareItemListener {

  SquareItem getItem();

  void onPlayStart(SquareItem item);

  void onItemDetach(SquareItem item);

  void onItemAttach(SquareItem item);

  void release();
}
