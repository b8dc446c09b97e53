/*
 * A React Native utility module. It hands share requests to a CommonInterceptor, relays WeChat
 * OAuth results, shows a bind-phone dialog, uploads files and extracts video frames. Most methods
 * answer JavaScript through Callback arguments, and these fire later from listener or uploader
 * callbacks rather than before the method returns. The single commonInterceptor instance is shared
 * by every wxShare call on this module.
 */
package com.lorvidor.lazymelon.uhrn.module;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uhrn.interceptor.CommonInterceptor;
import com.lorvidor.lazymelon.uhrn.util.ReactLogger;
import com.lorvidor.lazymelon.uhrn.util.UserInfoJson;
import com.lorvidor.lazymelon.uhrn.util.VideoFrameUtils;
import com.lorvidor.lazymelon.util.FileUploader;
import com.zalretor.login.LoginManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;

import java.io.File;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class UtilsModel extends ReactContextBaseJavaModule {

    public UtilsModel(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    /**
     * Created once per module instance and reused for each share request.
     */
    CommonInterceptor commonInterceptor = new CommonInterceptor();

    @ReactMethod
    public void wxShare(String info){
        try {

            // The raw request is logged at error level before it is parsed.
            ReactLogger.logError("request==" + info);

            JSONObject json = new JSONObject(info);

            // 通用校验

            if (!UserInfoJson.hasKey(json, "action")) {

                // A request without an "action" key is dropped without any response.
                return;
            }

            String action = json.optString("action");

            // Passes the current activity, the parsed request, its action, two null arguments and
            // the source tag "rn".
            commonInterceptor.intercept(getCurrentActivity(),json,action,null,null,"rn");



        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @ReactMethod
    public void wxOauth(final Callback callback){

        // Only registers a listener with LoginManager2 and does not start authorization itself. A
        // React Native Callback can be invoked only once, so each wxOauth call can serve one
        // result, for example {"action":"wx_oauth","wx_token":"…","wx_openid":"…"}.
        LoginManager2.getInstance().setCallback((LoginListener) new LoginKey() {
            @Override
            public void onOauth(String token, String openId) {

                try {

                    JSONObject jo = new JSONObject();
                    jo.put("action","wx_oauth");
                    jo.put("wx_token",token);
                    jo.put("wx_openid",openId);
                    callback.invoke(jo.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });

    }

    @ReactMethod
    public void wxBindPhone(){

        Activity activity = getCurrentActivity();
        // The dialog shows only when the user is logged in and has no phone stored. A current
        // activity that is not a FragmentActivity makes this a no-op.
        if(UserInfoManager.isLogin(activity)&&TextUtils.isEmpty(UserInfoManager.getPhone(activity))){

            if(activity instanceof FragmentActivity){
                LoginManager.getInstance().createBindPhoneHelper((FragmentActivity)activity).show();
            }

        }
    }

    @Override
    public String getName() {
        return "UtilsModel";
    }

    @ReactMethod
    public void uploadFile(String imgPath, String key, String fileName,
                                      String type, final Callback success, final Callback fail,
                                      final Callback progress){
        // An empty path, key or type returns without invoking any callback, so JavaScript waits
        // with no answer. fileName is not checked.
        if(!TextUtils.isEmpty(imgPath)&&!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(type)){
            File file = new File(imgPath);
            FileUploader.uploadFile(file, key, fileName, type, new FileUploader.UploadCallback() {
                @Override
                public void onResponse(Call<ResponseBody> call, String value) {
                    if(success !=null){
                        success.invoke(value);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(fail!=null){
                        // The message from getMessage can be null, and JavaScript then receives
                        // null.
                        fail.invoke(t.getMessage());
                    }
                }

                @Override
                public void onProgress(long progressValue, long total, boolean done) {
                    // Progress is forwarded only when progressValue equals total, such as (2048,
                    // 2048, done), so intermediate progress never reaches JavaScript.
                    if(progress!=null&&progressValue==total){
                        progress.invoke(progressValue,total,done);
                    }

                }
            });
        }
    }

    @ReactMethod
    public void getFrameByVideo(String videoPath,final Callback cover){

        VideoFrameUtils.loadVideoFrame(videoPath, new VideoFrameUtils.OnImageLoadListener() {
            @Override
            public void onLoadImage(String path) {
                // An error raised while delivering the path to JavaScript is printed instead of
                // passed back into VideoFrameUtils.
                try {
                    cover.invoke(path);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        });

    }
}
