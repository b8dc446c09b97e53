/*
 * Declares one no-argument reset method, which FlowerItem implements.
 */
package com.zalretor.square.ui.adapter.item;

public interface Resettable {

  void reset();
}
