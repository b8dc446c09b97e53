package com.lorvidor.lazymelon.param;

/**
 * Answer of the favourite toggle; the caller reads nothing from it.
 */
public class CollectData {
}
