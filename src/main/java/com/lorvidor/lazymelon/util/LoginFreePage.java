/*
 * Asks the server for a login-free web address and opens it in the landing web page. The method
 * builds a JSON payload with the user's token, the app's version code and its package name, and
 * sends it asynchronously through Pip. The RspCall callback parses the returned record and
 * navigates with ARouter. Failures at any stage are only printed, so the caller gets no result or
 * error back.
 */
package com.lorvidor.lazymelon.util;

import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.pip.Pip;

import org.json.JSONObject;

public class LoginFreePage {

    public static void openLoginFreePage() {
        try {
            Pip pip = new Pip(AppManger.getInstance().getApp());
            JSONObject json = new JSONObject();
            // getPackageInfo throws when the package can't be found; the outer catch then handles
            // it and no request is sent.
            PackageInfo info = AppContextHolder.getAppContext().getPackageManager()
                    .getPackageInfo(AppManger.getInstance().getApp().getPackageName(), 0);
            json.put("token", TicketManager.get().fetchToken().getToken());
            json.put("vapp", info.versionCode);
            json.put("package", AppManger.getInstance().getApp().getPackageName());

            pip.asyncR(pip.getApiReq().getLoginFreeUrl(
                    json.toString()
            ), new RspCall(String.class) {
                @Override
                public void onReturn(Object result) {
                    // The response data is expected to be a JSON string that holds
                    // record.login_free_url.
                    RealRsp<String> rsp = (RealRsp<String>) result;
                    try {
                        JSONObject resultJson = new JSONObject(rsp.data);
                        // A missing record or URL throws a JSONException, which the catch below
                        // prints, and no page is opened.
                        String url = resultJson.getJSONObject("record").getString("login_free_url");

                        Postcard postcard = ARouter.getInstance().build("/act/landingWebActivity");
                        postcard.withString("url", url);
                        postcard.withString("title","示例集市");
                        postcard.navigation();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Only CodeThrowable failures are printed; other errors are dropped silently.
                    if (e instanceof CodeThrowable) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
