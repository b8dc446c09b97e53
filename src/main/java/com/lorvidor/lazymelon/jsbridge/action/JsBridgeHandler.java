/*
 * Handles web-page bridge actions that ask the app to send a network request, pick an image or
 * upload a picked image, and replies to the page through a WebViewBridge. chain dispatches on the
 * action name and returns true for the three action groups it owns. Requests are posted through
 * pip, and their results come back through sendResponse or sendRequestError, which look up the
 * page's URL in requestUrls using the full parameter JSON as the key. The image flow takes two
 * calls in order: chooseImage saves the bitmap under uploadTempDir and returns its path, then
 * uploadImage gets an upload token and sends that file, reporting through the shared webBridge
 * field.
 */
package com.lorvidor.lazymelon.jsbridge.action;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.BitmapUtil;
import com.lorvidor.lazymelon.commonlib.LoginRsp;
import com.lorvidor.lazymelon.commonlib.SchedulerTransformer;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.jsbridge.util.FileChooser;
import com.lorvidor.lazymelon.jsbridge.util.WebUtils;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.network.NullReq;
import com.lorvidor.lazymelon.pip.api.BaseUrl;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.util.FileUploader;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.lorvidor.lazymelon.util.PrefsStore;
import com.rightpaddle.other.util.LogUtil;
import com.zalretor.android.b703.modules.ModuleManager;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class JsBridgeHandler implements JsActionHandler {

    /**
     * Maps each request's full parameter JSON to the URL the page asked for, so replies can echo
     * that URL back; fetchData writes it while holding a lock on the map itself.
     */
    private Map<String, String> requestUrls = new HashMap<>();
    /**
     * Settings key used by addSignature when the device id is empty.
     */
    private final String defaultKey = "YOUR_DEFAULT_KEY";
    private final String withdrawOrderPath = "api/my_purse/user_withdraw_order/";
    /**
     * Compared against the URL exactly as the page sent it, with its leading slash, not against
     * the stripped subUrl.
     */
    private final String loginPhonePath = "/api/user/login_phone/";
    /**
     * Serves both as a pseudo request path that fetchData handles locally and as the JSON key read
     * from that request's data.
     */
    private final String lastFollowerUidKey = "last_follower_uid";
    private final String captchaPath = "api/user/get_captcha";
    /**
     * Computed once at class load from the application cache directory; chosen images are written
     * here, and only files under it may be uploaded.
     */
    private static final String uploadTempDir = MainApplication.getInstance().getCacheDir() + File.separator +
            "web_upload_temp";
    private ChatRoomApi apiService = Speedy.get().appendObservalApi(ChatRoomApi.class);
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set on every chain call and read later by the upload callbacks, so upload results go to the
     * bridge passed with the most recent action.
     */
    private WebViewBridge webBridge;

    /**
     * Returns true when the action belongs to this handler, even if its parameters are incomplete
     * or the work later fails, and false so that another handler can take it.
     */
    @Override
    public boolean chain(Activity activity, JSONObject param, String action, Callback2<String> callback, String loginFrom, LoginKey loginKey, WebViewBridge webBridge) {
        this.webBridge = webBridge;
        // Parsed only for uploadImage; org.json's optString gives an empty string when "data" is
        // absent, and new JSONObject then throws into the catch below.
        String originJson = param.optString("data");
        switch (action) {
            case "request":
            case "fetch":
                // A request missing either key is consumed without any reply to the page.
                if (!WebUtils.hasJsonKey(param, "url") || !WebUtils.hasJsonKey(param, "data")) {
                    return true;
                }

                String url = param.optString("url");
                String data = param.optString("data");
                String callbackKey = param.optString("id");
                // Empty url or data strings are also consumed silently.
                if (WebUtils.isNotEmpty(url) && WebUtils.isNotEmpty(data)) {
                    fetchData(param.toString(), url, action, callbackKey, data, callback, webBridge);
                }
                return true;
            case "chooseImage":
                // The picker answers asynchronously, so the page gets the image as a separate
                // "response" call rather than a return value.
                FileChooser.getInstance().requestPicture(activity, bitmap -> sendChosenImage(webBridge, bitmap));
                return true;
            case "uploadImage":

                try {
                    JSONObject dataObj = new JSONObject(originJson);
                    final String filePath = dataObj.optString("imgUrl");
                    final File file = new File(filePath);

                    // Only existing files under uploadTempDir, such as the path returned by
                    // chooseImage, are uploaded; any other path is consumed with no reply.
                    if (isInsideDir(new File(uploadTempDir), file) && file.exists()) {
                        // First fetches an upload token; a token error reports failure code B0001
                        // to the page, while a token response is passed to uploadFile.
                        disposables.add(apiService.getUploadToken().compose(SchedulerTransformer.create()).subscribe(rsp -> this.uploadFile(file, rsp), throwable -> {
                            handleError(throwable);
                            sendUploadFailure();
                        }));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            default:
                return false;
        }

    }

    /**
     * Appending the separator stops a sibling such as "web_upload_temp2/x" from matching the
     * prefix, and canonical paths resolve "..", so "web_upload_temp/../x" is rejected; the
     * directory itself also fails the test.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Uses one fixed file name, so each pick overwrites the previous one; the reply carries both
     * that path (for a later uploadImage) and the image as Base64.
     */
    private static void sendChosenImage(WebViewBridge webBridge, Bitmap bitmap) {
        String tmpPath = uploadTempDir + File.separator + "web_upload.jpg";
        File filePath = new File(uploadTempDir);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
        BitmapUtil.saveBitmap(bitmap, tmpPath);
        try {
            JSONObject result = new JSONObject();
            result.put("action", "chooseImage");
            result.put("imgUrl", tmpPath);
            result.put("data", BitmapUtil.toBase64(bitmap));
            if (webBridge != null) {
                webBridge.callWebView("response", new Object[]{result.toString()});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads only when the token response has code "A0000" and non-null data, which becomes the
     * last path segment of the upload URL; otherwise nothing is sent to the page.
     */
    private void uploadFile(File file, RealRsp rsp) throws Exception {
        if (rsp != null && rsp.code != null && rsp.data != null && rsp.code.equals("A0000")) {
            FileUploader.uploadImage(file, String.format("https://fe.appserver.example/img-srv/put/%s", rsp.data),
                    uploadCallback);
        }
    }

    private static void handleError(final Throwable throwable) throws Exception {
        // failures while fetching the upload token are reported to the page by the caller
    }

    /**
     * Shared by every upload; its replies go to whatever webBridge holds when the upload finishes.
     */
    private FileUploader.UploadCallback uploadCallback = new FileUploader.UploadCallback() {
        @Override
        public void onProgress(long total, long progress, boolean done) {

        }

        @Override
        public void onResponse(Call<ResponseBody> call, String json) {
            try {
                JSONObject rsp = new JSONObject(json);
                // Success forwards the server's data field to the page; any other code becomes
                // B0001, and unparsable JSON sends nothing.
                if ("A0000".equals(rsp.optString("code"))) {
                    JSONObject result = new JSONObject();
                    result.put("action", "uploadImage");
                    result.put("data", rsp.optString("data"));
                    result.put("code", "A0000");
                    if (webBridge != null) {
                        webBridge.callWebView("response", new Object[]{result.toString()});
                    }
                    LogUtil.debug("upload success: " + result.toString());
                } else {
                    sendUploadFailure();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            LogUtil.error("upload failed: " + throwable.getMessage());
            sendUploadFailure();
        }
    };

    /**
     * Generic upload failure reply with empty data and code B0001.
     */
    private void sendUploadFailure() {
        try {
            JSONObject result = new JSONObject();
            result.put("action", "uploadImage");
            result.put("data", "");
            result.put("code", "B0001");
            if (webBridge != null) {
                webBridge.callWebView("response", new Object[]{result.toString()});
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without doing anything when pip is null, so the page then gets no reply.
     */
    private void fetchData(final String jsonParam, final String originalUrl, final String action,
                           final String callbackKey, final String data, final Callback2<String> callback,
                           final WebViewBridge webViewBridge) {
        if (pip == null) {
            return;
        }
        String requestUrl;
        String subUrl;
        synchronized (requestUrls) {
            // Re-sending identical parameters just replaces the stored URL under the same key.
            if (requestUrls.containsKey(jsonParam)) {
                requestUrls.remove(jsonParam);
            }
            requestUrls.put(jsonParam, originalUrl);

            subUrl = originalUrl;
            // Strips one leading slash, so "/api/user/login_phone/" becomes
            // "api/user/login_phone/" before it is joined to the base URL.
            if (subUrl.startsWith("/")) {
                subUrl = subUrl.replaceFirst("/", "");
            }

            // the last follower uid is stored locally instead of being requested
            if (subUrl.equals(lastFollowerUidKey)) {
                // No request is made and no reply is sent for this path.
                saveLastFollowerUid(data);
                return;
            }

            String finalJson = data;
            // Exact match after stripping, so only that withdraw-order path gets the "bnn" field.
            if (subUrl.equals(withdrawOrderPath)) {
                finalJson = addSignature(finalJson);
            }
            // Substring match, so any path containing the captcha path gets the app name added;
            // invalid JSON is sent unchanged.
            if (subUrl.contains(captchaPath)) {
                try {
                    JSONObject jsonObject = new JSONObject(finalJson);
                    jsonObject.put("app_name",MainApplication.getInstance().getResources().getString(R.string.app_name));
                    finalJson = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                requestUrl = BaseUrl.getHttpUrl() + subUrl;
                // An empty body is replaced by a Gson-serialised NullReq.
                Call<BaseRsp> respCall = pip.getApi()
                        .postToUrl(requestUrl,
                                TextUtils.isEmpty(finalJson) ? new Gson().toJson(new NullReq()) : finalJson);
                RspCall stringSpeedyRspCall = new RspCall(String.class) {
                    @Override
                    public void onReturn(Object rsp) {
                        handleResponse((RealRsp) rsp);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Only CodeThrowable errors produce a reply; other throwables leave the
                        // page without an answer.
                        if (t instanceof CodeThrowable) {
                            sendRequestError(((CodeThrowable) t).code, t.getMessage(), jsonParam, action, callbackKey, callback, webViewBridge);
                        }
                    }

                    public void handleResponse(RealRsp<String> realRsp) {
                        sendResponse(realRsp, jsonParam, action, callbackKey, callback, webViewBridge, originalUrl);
                    }
                };
                pip.asyncRequest(respCall, stringSpeedyRspCall);
            } catch (Exception e) {
                // Any exception while building or posting the call is reported with code P0001.
                sendRequestError("P0001", "参数解析失败", jsonParam, action, callbackKey, callback, webViewBridge);
            }

        }
    }

    /**
     * Replies either as a "response" event when no callback was supplied or through the callback;
     * with a null bridge the reply is dropped.
     */
    private void sendResponse(RealRsp<String> realRsp, String requestId, String action, String callbackKey,
                              Callback2<String> callback, WebViewBridge webViewBridge, String originalUrl) {
        try {
            JSONObject result = new JSONObject();
            result.put("action", action);
            // Null if the requestUrls entry is gone, in which case JSONObject.put removes the
            // "url" key.
            result.put("url", requestUrls.get(requestId));
            result.put("code", realRsp.code);
            result.put("msg", realRsp.msg);
            result.put("data", realRsp.data);
            result.put("id", callbackKey);
            if (callback == null) {
                if (webViewBridge != null) {
                    webViewBridge.callWebView("response", new Object[]{result.toString()});
                }
            } else {
                if (webViewBridge != null) {
                    webViewBridge.callWebView(result.toString(), callback);
                }
            }

            // After a phone login reply, the data is parsed as LoginRsp and the page reloads only
            // if the login info was saved.
            if (originalUrl.equals(loginPhonePath)) {
                LoginRsp loginRspInfo = JsonUtils.fromJson(realRsp.data, LoginRsp.class);
                if (loginRspInfo != null && UserInfoManager.saveLoginInfo(MainApplication.getInstance(), loginRspInfo)) {
                    if (webViewBridge != null) {
                        webViewBridge.callWebViewReload();
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reply shape and routing as sendResponse, but with the given code and message and a
     * fixed failure text in "data".
     */
    private void sendRequestError(String errorCode, String errorMsg, String requestId, String action,
                                  String callbackKey, Callback2<String> callback, WebViewBridge webViewBridge) {
        try {
            JSONObject result = new JSONObject();
            result.put("action", action);
            result.put("url", requestUrls.get(requestId));
            result.put("code", errorCode);
            result.put("msg", errorMsg);
            result.put("data", "请求失败，请稍后重试");
            result.put("id", callbackKey);
            if (callback == null) {
                if (webViewBridge != null) {
                    webViewBridge.callWebView("response", new Object[]{result.toString()});
                }
            } else {
                if (webViewBridge != null) {
                    webViewBridge.callWebView(result.toString(), callback);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up a settings string under the first 16 characters of the device id, or under
     * defaultKey when that id is empty, and adds it as "bnn"; invalid JSON is returned unchanged.
     */
    private String addSignature(String finalJson) {
        String key = this.defaultKey;
        String udid = MainApplication.getInstance().getUdid2();
        if (!TextUtils.isEmpty(udid)) {
            key = udid.substring(0, 16);
        }
        String bnn = ModuleManager.getInstance().getSettingsString(key);
        try {
            JSONObject jsonObject = new JSONObject(finalJson);
            jsonObject.put("bnn", bnn);
            finalJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalJson;
    }

    /**
     * Stores the uid from {"last_follower_uid": "..."}; a missing key throws JSONException into
     * the catch, and an empty value is ignored.
     */
    private void saveLastFollowerUid(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            String uid = obj.getString(lastFollowerUidKey);
            if (!TextUtils.isEmpty(uid)) {
                PrefsStore.setLastFansUid(MainApplication.getInstance(), Long.valueOf(uid));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
