package com.lorvidor.lazymelon.eventbus;

/**
 * 点击事件
 */
public class ClickEvent {
}
