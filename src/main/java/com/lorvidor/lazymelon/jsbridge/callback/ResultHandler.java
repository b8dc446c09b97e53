package com.lorvidor.lazymelon.jsbridge.callback;

/**
 * 回调处理
 */

public interface ResultHandler<T> {
  /**
   * 返回值
   * @param t
   */
  void onValue(T t);
}
