package com.lorvidor.lazymelon.eventbus;

/**
 * 空白事件
 */
public class BlankEvent {
    // 空
}
