package com.lorvidor.lazymelon.eventbus;

/**
 * 无数据，已废弃
 */
@Deprecated
public class LegacyEvent {

}
