package com.lorvidor.lazymelon.chatgroup.fragment;

import com.lorvidor.lazymelon.chatgroup.model.ChatProxy;

/**
 * A screen holding a chat list hands its ChatProxy to the cells and panels it hosts.
 */
public interface ChatProxyProvider {

  ChatProxy getProxy();
}
