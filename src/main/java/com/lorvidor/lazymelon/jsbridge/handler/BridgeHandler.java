package com.lorvidor.lazymelon.jsbridge.handler;

import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;

/**
 * A web fragment's own bridge actions (what BaseWebActivity.initSelfAction gives for a web activity).
 */
public interface BridgeHandler extends JsActionHandler {
}
