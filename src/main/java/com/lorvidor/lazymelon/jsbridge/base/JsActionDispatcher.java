/*
 * Routes JSON messages from a web page through an ordered list of action handlers, stopping at the
 * first handler that claims the message. A "log_sender" message is also sent to the log reporter
 * before the handlers see it. While intercepting is set, a message is dropped unless its data
 * object carries "force": true. An exception outside the handlers closes the page through the
 * bridge, if one is set. After detachView clears the handler list and the bridge, dispatchAction
 * skips the loop and still returns true until setActions supplies a new list.
 */
package com.lorvidor.lazymelon.jsbridge.base;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.jsbridge.JsBridgeWebView;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.jsbridge.util.FileChooser;
import com.lorvidor.lazymelon.jsbridge.util.WebUtils;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BasePresenter;
import com.zalretor.login.base.LoginKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsActionDispatcher extends BasePresenter {

    /**
     * Replaced wholesale by setActions and set to null by detachView, so it may be null whenever
     * the loop checks it.
     */
    private List<JsActionHandler> actions = new ArrayList<>();
    private Activity activity;
    /**
     * When true, dispatchAction returns false for any message whose data lacks "force": true.
     */
    private boolean intercepting;
    private WebViewBridge webViewCallback;
    private Pip pip;

    private boolean paused;

    public JsActionDispatcher(Activity activity) {
        this.activity = activity;
        pip = MainApplication.getInstance().getPipClient();
        paused = false;
    }

    /**
     * Passes along whatever activity the fragment returns at call time.
     */
    public static JsActionDispatcher createForFragment(Fragment fragment) {
        return create(fragment.getActivity());
    }

    public static JsActionDispatcher create(Activity activity) {
        return new JsActionDispatcher(activity);
    }

    public void setWebViewCallback(WebViewBridge bridge) {
        this.webViewCallback = bridge;
    }

    public void setActions(List<JsActionHandler> actions) {
        this.actions = actions;
    }

    public void setIntercepting(boolean isIntercepting) {
        this.intercepting = isIntercepting;
    }

    public boolean getIntercepting() {
        return this.intercepting;
    }

    public boolean getPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Returns false when the "action" key is missing, when intercepting blocks the message, or
     * when a handler throws. It also returns false, and closes the page, when any other step
     * throws. Otherwise it returns true.
     */
    public boolean dispatchAction(JSONObject json, Callback2<String> cb, String loginFrom, LoginKey loginKey) {
        boolean result = false;
        if (!WebUtils.hasJsonKey(json, "action")) {
            return result;
        }

        try {
            final String action = json.optString("action");
            // optString gives "" for a missing key; parsing "" then throws JSONException, which is
            // caught below, so force stays false.
            String data = json.optString("data");
            // A "log_sender" message is not consumed here; it still runs through the handlers
            // below.
            if (!TextUtils.isEmpty(action) && "log_sender".equals(action)) {
                LogReporter.getInstance().reportJsonEvent(activity, data);
            }

            JSONObject object;
            boolean isAudioEasePageForce = false;
            try {
                // Example: data "{\"force\":true}" sets the flag, so dispatch goes ahead even
                // while intercepting.
                object = new JSONObject(data);
                isAudioEasePageForce = object.optBoolean("force");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (intercepting && !isAudioEasePageForce) {
                return false;
            }

            if (actions != null && actions.size() > 0) {
                // Order matters: a handler earlier in the list that returns true hides the action
                // from every handler after it.
                for (JsActionHandler handler : actions) {
                    boolean handled;
                    try {
                        // Each handler gets the whole request object, not the parsed data, and
                        // does its own reading of "data".
                        handled = handler.chain(activity, json, action, cb, loginFrom, loginKey, webViewCallback);
                    } catch (Exception e) {
                        // a failing handler ends the dispatch without closing the page
                        return false;
                    }
                    if (handled) {
                        break;
                    }
                }
            }
            // also reported as handled when no handler took the action
            result = true;
        } catch(Exception e) {
            e.printStackTrace();
            result = false;
            // Reached, for example, when the log reporter throws; without a bridge the failure is
            // only printed.
            if (webViewCallback != null) {
                webViewCallback.callWebViewClose();
            }
        }
        return result;
    }

    /**
     * Sends {"action":"get_soft_height","code":"A0000","data":{"key_board_height":dp}} to the
     * page's JS "response" function, with the height converted from px to dp.
     */
    public void sendKeyboardHeight(int softKeyBoardHeight, JsBridgeWebView bridgeWebView) {
        //发送给web端键盘弹出的高度
        try {
            //softKeyBoardHeight是px,需要转dp
            JSONObject object = new JSONObject();
            object.put("action", "get_soft_height");
            object.put("code", "A0000");
            object.put("data", new JSONObject().put("key_board_height", DensityUtil.pxToDp(activity, softKeyBoardHeight)));
            bridgeWebView.callJs("response",
                    new Object[]{object.toString()});

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void detachView() {
        // The file chooser is a shared singleton that the chrome client fills, so its pending
        // callback is dropped along with this dispatcher.
        FileChooser.getInstance().clearCallback();
        if (actions != null) {
            actions.clear();
            actions = null;
        }
        webViewCallback = null;

        super.detachView();
    }

    private boolean refreshPending;

    /** True while a login's page refresh is to be skipped once (the page reloads itself). */
    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean refreshPending) {
        this.refreshPending = refreshPending;
    }
}
