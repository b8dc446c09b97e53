package com.lorvidor.lazymelon.eventbus;

/**
 * 空事件
 */
public class SilentEvent {
}
