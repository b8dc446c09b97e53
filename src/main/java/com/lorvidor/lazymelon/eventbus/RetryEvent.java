package com.lorvidor.lazymelon.eventbus;

/**
 * 重试事件
 */
public class RetryEvent {
}
