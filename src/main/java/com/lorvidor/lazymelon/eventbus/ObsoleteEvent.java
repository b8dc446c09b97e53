package com.lorvidor.lazymelon.eventbus;

/**
 * 无数据事件，已废弃
 */
@Deprecated
public class ObsoleteEvent {
}
