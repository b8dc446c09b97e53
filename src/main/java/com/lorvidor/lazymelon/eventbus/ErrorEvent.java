package com.lorvidor.lazymelon.eventbus;

/**
 * 错误事件
 */
@Deprecated
public class ErrorEvent {
}
