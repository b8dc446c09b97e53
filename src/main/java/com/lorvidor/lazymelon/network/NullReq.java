package com.lorvidor.lazymelon.network;

/**
 * A request without parameters: its JSON is "{}".
 */
public class NullReq {
}
