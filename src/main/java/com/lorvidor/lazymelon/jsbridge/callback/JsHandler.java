package com.lorvidor.lazymelon.jsbridge.callback;

/**
 * js逻辑交互
 */
public interface JsHandler {
  /**
   * 处理
   * @param data 输入参数
   * @param callback 回调
   */
  void handle(Object data, Callback2<String> callback);
}
