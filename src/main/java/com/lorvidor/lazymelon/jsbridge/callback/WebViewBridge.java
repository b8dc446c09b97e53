/*
 * Commands the native side sends to a hosted web view: JavaScript event calls, back, cache clear,
 * reload, close, and showing or hiding an audio layout.
 */
package com.lorvidor.lazymelon.jsbridge.callback;

/**
 * WebViewBridge
 */

public interface WebViewBridge {
  void callWebView(String eventName, Callback2<String> callback);

  void callWebView(String eventName, Object[] args);

  void callWebViewBack();

  void callWebViewClearCache();

  void callWebViewReload();

  void callWebViewClose();

  void hideCommonAudioLayout();

  void showCommonAudioLayout(String commenId, String url);

}
