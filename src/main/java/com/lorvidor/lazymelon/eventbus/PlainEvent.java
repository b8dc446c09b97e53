package com.lorvidor.lazymelon.eventbus;

/**
 * 没有数据的空事件
 */
public class PlainEvent {

}
