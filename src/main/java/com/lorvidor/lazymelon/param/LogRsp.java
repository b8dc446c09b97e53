package com.lorvidor.lazymelon.param;

/**
 * Answer of the log server to one posted log; the caller reads nothing from it.
 */
public class LogRsp {
}
