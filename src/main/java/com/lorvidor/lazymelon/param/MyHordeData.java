package com.lorvidor.lazymelon.param;

/**
 * One row of the user's horde list; the adapter reads nothing from it.
 */
public class MyHordeData {
}
