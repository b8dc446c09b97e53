/*
 * Dispatches named actions sent from web page script to native behaviour: toasts, back-key and
 * page-name settings, WebView navigation through WebViewBridge, dialing, sharing, login,
 * message-count resets, mute and category navigation. chain reads the action's "data" field once
 * as a string and then switches on the action name; each recognized case returns true, and any
 * other name falls through to return false. Results for the page go back through
 * webViewBridge.callWebView("response", ...) as a single JSON string argument. Share actions
 * download their image with the app's OkHttp client and hand the decoded bitmap to WXShareManager
 * from the asynchronous callback.
 */
package com.lorvidor.lazymelon.jsbridge.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.eventbus.ToggleEvent;
import com.lorvidor.lazymelon.jsbridge.base.BaseWebActivity;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.jsbridge.util.WebUtils;
import com.lorvidor.lazymelon.messages.MessageManager;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.PrefsStore;
import com.zalretor.android.lib.AppManger;
import com.zalretor.comment.eventbus.MainOnMuteEvent;
import com.zalretor.comment.eventbus.MainOnUnMuteEvent;
import com.zalretor.comment.util.LogUtil;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.wechat.WXShareManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a fixed set of action names and reports through its boolean result whether the name was
 * one of them.
 */
public class WebActionHandler implements JsActionHandler {

    /**
     * Read once when the handler is constructed, so MainApplication.getInstance() must already
     * return the running application at that point; the client is used only for image downloads in
     * shareLink and shareImage.
     */
    private Pip pipClient = MainApplication.getInstance().getPipClient();
    /**
     * Assigned on each hideSoftInput call rather than at construction.
     */
    private InputMethodManager inputMethodManager;

    /**
     * Returns true for every listed action, even when its data is missing or ignored, and false
     * only for unknown names. JSONException escapes from cases that parse data without a try
     * block, for example is_register_keyback, init_info, call_phone, clear_comment and the
     * share_timeline and share_image cases.
     */
    @Override
    public boolean chain(Activity activity, JSONObject jsObject, String action,
                         Callback2<String> cb, String defaultSource, LoginKey key, WebViewBridge webViewBridge) throws JSONException {
        // optString returns "" when "data" is absent, and returns the JSON text when "data" is a
        // nested object, so new JSONObject(data) below works for both string and object payloads.
        String data = jsObject.optString("data");
        switch (action) {
            // H5 Toast
            case "toast":
                if (!TextUtils.isEmpty(data)) {
                    // A payload containing "{" is treated as JSON and its "context" field is
                    // shown: data {"context":"Saved"} shows "Saved", while data "hello" is shown
                    // as-is; a JSON object without "context" is shown as its raw text.
                    if (data.contains("{")) {
                        JSONObject jsonData = new JSONObject(data);
                        if (jsonData.has("context")) {
                            data = jsonData.optString("context");
                        }
                    }
                    // Shown with the application context, unlike custom_toast, which shows the
                    // same text with the activity.
                    Toaster.show(MainApplication.getInstance(), data);
                }
                return true;
            case "custom_toast":
                if (!TextUtils.isEmpty(data)){
                    if(data.contains("{")){
                        JSONObject jsonData = new JSONObject(data);
                        if(jsonData.has("context")){
                            data = jsonData.optString("context");
                        }
                    }
                    Toaster.show(activity, data);
                }
                return true;
            case "is_register_keyback":
                boolean isRegistKeyBack = true;
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    // close == 1 turns key-back handling off, and any other value, or a missing
                    // field, leaves it on: {"close":1} gives false, {} gives true, and an empty
                    // data string skips parsing and also gives true.
                    isRegistKeyBack = json.optInt("close", 0) == 1 ? false : true;
                }
                // A BaseWebActivity keeps the flag per activity; any other activity writes the
                // shared static EMConstant flag instead.
                if(activity instanceof BaseWebActivity) {
                    ((BaseWebActivity) activity).isRegistKeyBack = isRegistKeyBack;
                } else {
                    EMConstant.isRegisterKeyBack = isRegistKeyBack;
                }
                return true;
            case "init_info":
                if (activity instanceof BaseWebActivity) {
                    // Empty data makes this constructor throw, which propagates out of chain.
                    JSONObject json = new JSONObject(data);
                    if (json.optString("activity_name") != null) {
                        ((BaseWebActivity)activity).setActivityName(json.optString("activity_name"));
                    }
                }
                return true;
            case "goback":
            case "back":
                // Each WebView command is skipped when no bridge is supplied, but the action still
                // counts as handled.
                if(webViewBridge != null) {
                    webViewBridge.callWebViewBack();
                }
                return true;
            case "refresh":
                if(webViewBridge != null) {
                    webViewBridge.callWebViewReload();
                }
                return true;
            case "clear_cache":
                if(webViewBridge != null) {
                    webViewBridge.callWebViewClearCache();
                }
                return true;
            case "close":
                if(webViewBridge != null) {
                    webViewBridge.callWebViewClose();
                }
                return true;
            case "get_userinfo":
                if(webViewBridge != null) {
                    sendUserInfo(webViewBridge);
                }
                return true;
            case "call_phone":
                // Nothing is dialed unless data parses and carries a non-empty "phone".
                if (!TextUtils.isEmpty(data)) {
                    JSONObject json = new JSONObject(data);
                    String phone = json.optString("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        //用intent启动拨打电话
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phone));
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                }
                return true;
            case "feedback_didscroll":
                // Used when the page reports a scroll, so the keyboard is closed while the user
                // scrolls.
                hideSoftInput(activity);
                return true;
            case "get_location":
                if(webViewBridge != null) {
                    sendLocationInfo(webViewBridge);
                }
                return true;
            case "share": {
                // Returns before reading data when the key is absent, so the share helpers are
                // never called without a payload.
                if (!WebUtils.hasJsonKey(jsObject, "data")) {
                    return true;
                }
                String theData = jsObject.optString("data");
                if (WebUtils.isNotEmpty(theData)) {
                    // The share type is read from the top-level message, not from data; only
                    // "text" selects a text share, and every other value, including none, shares a
                    // link. Both go to the chat-session scene.
                    String shareType = jsObject.optString("type");
                    try {
                        if (!TextUtils.isEmpty(shareType) && shareType.equals("text")) {
                            // Parse errors here are caught locally, unlike the other share cases,
                            // whose parse errors propagate out of chain.
                            shareText(new JSONObject(theData), WXShareManager.ShareType.SCENESESSION);
                        } else {
                            shareLink(new JSONObject(theData), WXShareManager.ShareType.SCENESESSION);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            case "share_timeline": {
                if (!WebUtils.hasJsonKey(jsObject, "data")) {
                    return true;
                }
                String theData = jsObject.optString("data");
                if (WebUtils.isNotEmpty(theData)) {
                    shareLink(new JSONObject(theData), WXShareManager.ShareType.SCENETIMELINE);
                }
                return true;
            }
            case "share_image": {
                if (!WebUtils.hasJsonKey(jsObject, "data")) {
                    return true;
                }
                String theData = jsObject.optString("data");
                if (!TextUtils.isEmpty(theData)) {
                    shareImage(new JSONObject(theData), WXShareManager.ShareType.SCENESESSION);
                }
                return true;
            }
            case "share_image_timeline": {
                if (!WebUtils.hasJsonKey(jsObject, "data")) {
                    return true;
                }
                String theData = jsObject.optString("data");
                if (!TextUtils.isEmpty(theData)) {
                    shareImage(new JSONObject(theData), WXShareManager.ShareType.SCENETIMELINE);
                }
                return true;
            }
            case "wx_oauth":
                // Only registers the callback; nothing here starts the authorization, so onOauth
                // runs when a later WeChat authorization completes.
                LoginManager2.getInstance().setCallback(new LoginKey() {
                    @Override
                    public void onOauth(String token, String openId) {
                        // The openid and token are placed into a JSON text template and parsed,
                        // then action, url, msg and code "A0000" are added before the result is
                        // sent to the page as a response.
                        String authToken = String.format("{data:{openid:%s,token:%s}}", openId, token);
                        JSONObject js;
                        try {
                            js = new JSONObject(authToken);
                            js.put("action", action);
                            js.put("url", "");
                            js.put("msg", "ok");
                            js.put("code", "A0000");
                            if(webViewBridge != null) {
                                webViewBridge.callWebView("response", new Object[]{js.toString()});
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            case "login":
            case "new_login":
                String loginSource = "";
                // Broad catch: empty or malformed data leaves loginSource empty, which then falls
                // back to defaultSource.
                try {
                    JSONObject resultDatajson = new JSONObject(data);
                    loginSource = resultDatajson.optString("login_source");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The caller-supplied LoginKey receives the login result; the source string only
                // labels where the login started.
                LoginManager2.getInstance().setSource((TextUtils.isEmpty(loginSource) ? defaultSource : loginSource)).login(key);
                return true;
            case "send_density":
                if(webViewBridge != null) {
                    sendScreenDensity(webViewBridge, action);
                }
                return true;
            case "clear_comment":
                // getInt throws when "type" is missing, so data must always carry it.
                JSONObject jsonObject = new JSONObject(data);
                int type = jsonObject.getInt("type");
                // Types 1 and 2 both zero the comment count, store message type 1 and pass -1 to
                // updateCountByType; any other type zeroes the like count, stores aux value 2 and
                // passes -2.
                if (type == 1) {
                    MainApplication.getInstance().setCommentCount(0);
                    PrefsStore.setMsgType(MainApplication.getInstance(), 1);
                    MessageManager.getInstance().updateCountByType(-1);
                } else if (type == 2) {
                    MainApplication.getInstance().setCommentCount(0);
                    PrefsStore.setMsgType(MainApplication.getInstance(), 1);
                    MessageManager.getInstance().updateCountByType(-1);
                } else {
                    MainApplication.getInstance().setLikeCount(0);
                    PrefsStore.setMsgAux(MainApplication.getInstance(), 2);
                    MessageManager.getInstance().updateCountByType(-2);
                }
                return true;
            case "bar_select":
                if (!TextUtils.isEmpty(data)) {
                    openCategory(activity, data);
                }
                return true;
            // 是否静音
            case "mute":
                // optJSONObject returns null when data was sent as a string, so this case acts
                // only on a nested object payload.
                JSONObject muteObject = jsObject.optJSONObject("data");
                if (muteObject != null) {
                    // Only is_mute == 1 mutes; 0, a missing field or any other value posts the
                    // unmute event.
                    int isMute = muteObject.optInt("is_mute", 0);
                    if (isMute == 1)
                        EventBus.getDefault().post(new MainOnMuteEvent());
                    else
                        EventBus.getDefault().post(new MainOnUnMuteEvent());
                }
                return true;
            case "common_record_show":
                JSONObject commonRecordShow = jsObject.optJSONObject("data");
                String text = "";
                String theme = "";
                // The audio layout is shown even without data, using empty text and theme.
                if (commonRecordShow != null) {
                    text = commonRecordShow.optString("text");
                    theme = commonRecordShow.optString("theme");
                }
                if(webViewBridge != null) {
                    webViewBridge.showCommonAudioLayout(text, theme);
                }
                return true;
            case "common_record_hide":
                if(webViewBridge != null) {
                    webViewBridge.hideCommonAudioLayout();
                }
                return true;
            case "anti_addiction":
                JSONObject antiAddiction = jsObject.optJSONObject("data");
                if (antiAddiction != null) {
                    // A missing "switch" reads as 0. The event is marked selected and posted
                    // before the activity is finished, so subscribers receive it while the page is
                    // closing.
                    int antiOpen = antiAddiction.optInt("switch");
                    ToggleEvent toggleEvent = new ToggleEvent(antiOpen);
                    toggleEvent.setSelected(true);
                    EventBus.getDefault().post(toggleEvent);
                    activity.finish();
                }

                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Wraps WebUtils.buildDeviceInfo() under "data" with action "get_userinfo"; any exception is
     * printed and no response is sent.
     */
    private void sendUserInfo(WebViewBridge webViewBridge){
        try {
            JSONObject info = WebUtils.buildDeviceInfo();
            JSONObject json = new JSONObject();
            json.put("action", "get_userinfo");
            json.put("data", info);
            if(webViewBridge != null) {
                webViewBridge.callWebView("response", new Object[]{json.toString()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard only when the input method is active and the activity has a focused view
     * with a window token; otherwise it does nothing.
     */
    private void hideSoftInput(Activity activity) {
        inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (activity instanceof Activity
                && inputMethodManager.isActive()
                && activity.getCurrentFocus() != null
                && activity.getCurrentFocus().getWindowToken() != null) {
            // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly on screen.
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 获取位置信息
    public void sendLocationInfo(WebViewBridge webViewBridge){
        // The response holds only "city" and "province", read from UserInfoManager, without the
        // action and code fields the other responses carry.
        try {
            JSONObject json = new JSONObject();
            json.put("city", UserInfoManager.getCity(MainApplication.getInstance()));
            json.put("province", UserInfoManager.getProvince(MainApplication.getInstance()));
            if(webViewBridge != null) {
                webViewBridge.callWebView("response", new Object[]{json.toString()});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without WeChat installed a toast is shown and nothing is shared. The result callback is
     * empty, so the outcome is not reported back to the page.
     */
    private void shareText(final JSONObject json, WXShareManager.ShareType shareType) {
        if (!WXShareManager.getInstance().isWXAppInstalled()) {
            Toaster.show(AppManger.getInstance().getApp(), "请安装微信");
            return;
        }
        WXShareManager.getInstance().shareText(json.optString("text"), json.optString("title"), json.optString("desc"), shareType, new WXShareManager.ShareResultCallback() {
            @Override
            public void onShareResult(boolean success) {

            }
        });

    }

    /**
     * Needs a non-empty "imgUrl": without one, the method returns without sharing anything.
     * "link", "title" and "desc" are read only after the download.
     */
    private void shareLink(final JSONObject json, WXShareManager.ShareType shareType) {
        if (!WXShareManager.getInstance().isWXAppInstalled()) {
            Toaster.show(AppManger.getInstance().getApp(), "请安装微信");
            return;
        }
        String imgUrl = json.optString("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            // enqueue runs the request asynchronously, and the callbacks run on an OkHttp worker
            // thread rather than the main thread; on failure nothing is shared and the page is not
            // told.
            pipClient.getOkHttpClient().newCall(new Request.Builder().get().url(imgUrl).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    Bitmap bmp;
                    try {
                        // decodeStream returns null for bytes it cannot decode; here the bitmap is
                        // passed on as-is.
                        bmp = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        // Closing in finally releases the response even if decoding throws.
                        response.close();
                    }
                    try {
                        // getString throws when "link", "title" or "desc" is missing; the
                        // exception is printed and the share is dropped.
                        WXShareManager.getInstance().shareWebpageScaled(json.getString("link"),
                                json.getString("title"),
                                json.getString("desc"), bmp, shareType, new WXShareManager.ShareResultCallback() {
                                    @Override
                                    public void onShareResult(boolean success) {

                                    }
                                }, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Follows the same install check, imgUrl requirement and download steps as shareLink, but
     * sends the picture itself rather than a link.
     */
    private void shareImage(final JSONObject json, WXShareManager.ShareType shareType) {
        if (!WXShareManager.getInstance().isWXAppInstalled()) {
            Toaster.show(AppManger.getInstance().getApp(), "请安装微信");
            return;
        }
        String imgUrl = json.optString("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            pipClient.getOkHttpClient().newCall(new Request.Builder().get().url(imgUrl).build()).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) {
                    Bitmap bmp;
                    try {
                        bmp = BitmapFactory.decodeStream(response.body().byteStream());
                    } finally {
                        response.close();
                    }
                    // A bitmap that fails to decode cancels the share.
                    if (bmp != null) {
                        try {
                            // "title" and "desc" are required here; a missing one throws
                            // JSONException, which is printed, and nothing is shared.
                            WXShareManager.getInstance().shareImage(bmp, json.getString("title"), json.getString("desc"), shareType, new WXShareManager.ShareResultCallback() {
                                @Override
                                public void onShareResult(boolean success) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports the screen width and height converted from pixels by DensityUtil.px2dip, tagged with
     * the calling action and code "A0000". A JSON failure is printed and no response is sent.
     */
    private void sendScreenDensity(WebViewBridge webViewBridge, String action){
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("code", "A0000");
            json.put("data", new JSONObject()
                    .put("width", DensityUtil.px2dip(MainApplication.getInstance(), DensityUtil.getScreenWidth(MainApplication.getInstance())))
                    .put("height", DensityUtil.px2dip(MainApplication.getInstance(), DensityUtil.getScreenHeight(MainApplication.getInstance())))
            );
            if(webViewBridge != null) {
                webViewBridge.callWebView("response", new Object[]{json.toString()});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parse errors are caught and printed here, so bar_select never throws from this step.
     */
    private void openCategory(Context context, String data) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                // A missing or non-numeric "categoryid" defaults to 1.
                int categoryId = jsonObject.optInt("categoryid", 1);
                // Navigation happens only when "category" is non-empty; its text is used only as
                // this check and is not passed on.
                if (!TextUtils.isEmpty(jsonObject.optString("category"))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "category");
                    bundle.putInt("category_id", categoryId);
                    Map<String, Object> map = new HashMap<>();
                    map.put("category_id", categoryId);
                    // Logs the category id under event "bar_select" before navigating, so the log
                    // is written even if routing fails.
                    LogUtil.getInstance().sendLog(context, "bar_select", "h5", map);
                    // Opens the main route with module "feed" and passes the bundle under "goto";
                    // the same id travels in the bundle as "category_id" with "from" set to
                    // "category".
                    ARouter.getInstance().build("/act/main")
                            .withString("moduleName", "feed")
                            .withParcelable("goto", bundle).navigation();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
