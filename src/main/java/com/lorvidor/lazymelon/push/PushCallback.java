package com.lorvidor.lazymelon.push;

/**
 * 回调函数接口
 */
public interface PushCallback  {
}
