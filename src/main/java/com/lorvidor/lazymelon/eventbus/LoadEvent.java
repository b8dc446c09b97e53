package com.lorvidor.lazymelon.eventbus;

/**
 * 加载事件
 */

public class LoadEvent {
}
