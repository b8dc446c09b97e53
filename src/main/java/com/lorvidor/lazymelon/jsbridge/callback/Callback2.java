package com.lorvidor.lazymelon.jsbridge.callback;

/**
 * 回调接口
 * @param <T> 参数
 */
public interface Callback2<T> {
  void onResult(T data);
}
