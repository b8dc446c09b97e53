/*
 * Empty marker interface; it declares no methods and carries no behavior.
 */
package com.zalretor.square.ui.adapter.item;

public interface SquareItemMarker {

}
