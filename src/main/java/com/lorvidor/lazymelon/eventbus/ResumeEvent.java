package com.lorvidor.lazymelon.eventbus;

/**
 * resume事件
 */
public class ResumeEvent {
}
