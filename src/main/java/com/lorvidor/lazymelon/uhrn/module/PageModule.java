/*
 * A React Native bridge module that opens app screens for JavaScript. jumpPage parses a JSON
 * string. If the JSON names an activity class, it puts the typed entries of the "data" array into
 * an explicit Intent and starts that activity from the current activity. Otherwise it passes a
 * route URL to checkUrl, which puts the same typed entries, and an optional nested Bundle, into an
 * ARouter Postcard. Both paths report an "rn_page_jump" event before navigating and can add a
 * right-side or bottom transition. Errors are only printed, so JavaScript never learns that a jump
 * failed.
 */
package com.lorvidor.lazymelon.uhrn.module;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.resources.BridgeActions;
import com.lorvidor.lazymelon.uhrn.util.ReactLogger;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.LoginFreePage;
import com.zalretor.android.jarvis.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * jump activity
 */

public class PageModule extends ReactContextBaseJavaModule {
    public PageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Takes no arguments and hands off entirely to LoginFreePage.openLoginFreePage.
     */
    @ReactMethod
    public void jumpFlowerCenter() {
        LoginFreePage.openLoginFreePage();
    }

    /**
     * info: { 页面类名,
     *         动画: 默认0 (无动画)，1 （右边进入，向右退出）,2 (底部进入，向下退出)
     *         "data":[{"type": 1, "value":"77", "key":"key"},{},{},{}]
     *         }
     *
     *
     * type:
     *   1 = int
     *   2  = string
     *   3  = long
     *   4  = bool
     *   5   = double
     */
    @ReactMethod
    public void jumpPage(final String info) {
        // Unparsable JSON, a class that startActivity cannot resolve, or a missing current
        // activity all end in the catch below with only a printed stack trace.
        try {
            ReactLogger.logError("jumpPage==" + info);

            JSONObject jo = new JSONObject(info);
            String activityClsName = jo.optString(BridgeActions.Action.pageName);
            // optInt gives 0 when the key is absent, and 0 means no custom transition.
            int anim = jo.optInt(BridgeActions.Action.loadAnimal);// pick page from which end.
            // An empty or missing page name sends the request down the URL route instead.
            if (!TextUtils.isEmpty(activityClsName)) {
                JSONArray dataJson = jo.optJSONArray("data");
                // A missing "data" array becomes empty, so the loop runs zero times and the report
                // logs key_data as "[]".
                if (dataJson == null) {
                    dataJson = new JSONArray();
                }

                Intent intent = new Intent();
                JSONObject argDetail;
                for (int i = 0; i < dataJson.length(); i++) {

                    // optJSONObject returns null for an entry that is not an object, and the next
                    // call then throws, abandoning the whole jump through the catch.
                    argDetail = dataJson.optJSONObject(i);
                    int type = argDetail.optInt("type");
                    String key = argDetail.optString("key");
                    // The type code chooses the extra's Java type. For example,
                    // {"type":1,"value":"77","key":"key"} stores int 77 under "key", because
                    // optInt converts the numeric string. Unknown codes are skipped.
                    if (type == 1) {
                        intent.putExtra(key, argDetail.optInt("value"));

                    } else if (type == 2) {
                        intent.putExtra(key, argDetail.optString("value"));

                    } else if (type == 3) {
                        intent.putExtra(key, argDetail.optLong("value"));

                    } else if (type == 4) {
                        intent.putExtra(key, argDetail.optBoolean("value"));

                    } else if (type == 5) {
                        intent.putExtra(key, argDetail.optDouble("value"));

                    }

                }

                Map<String, Object> mapData = new HashMap<>();
                mapData.put("page_name", activityClsName);
                mapData.put("key_data", dataJson.toString());
                LogReporter.getInstance().reportEvent("rn_page_jump", "page", mapData);

                // The class name must be fully qualified and belong to this app's package, since
                // the package comes from the application context.
                intent.setComponent(new ComponentName(getReactApplicationContext().getPackageName(),
                        activityClsName));

                getReactApplicationContext().getCurrentActivity().startActivity(intent);

                // overridePendingTransition applies to the startActivity call just before it. A
                // value of 1 pairs right-in with right-out, 2 pairs bottom-in with bottom-out, and
                // any other value keeps the default.
                if (anim == 1 || anim == 2) {
                    getReactApplicationContext().getCurrentActivity().overridePendingTransition(
                            anim == 1 ? R.anim.activity_anim_right_in : R.anim.activity_bottom_in,
                            anim == 1 ? R.anim.activity_anim_right_out : R.anim.activity_bottom_out);
                }

            } else {
                // The openUrl key is read only when no page name was given. An empty URL means
                // nothing happens.
                String url = jo.optString(BridgeActions.openUrl);
                if (!TextUtils.isEmpty(url)) {
                    checkUrl(jo, url);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads "data" and the animation from the same JSON as jumpPage, but treats a missing
     * "data" array as nothing to add rather than an error.
     */
    private void checkUrl(JSONObject jo, String url) {
        try {

            Postcard postcard = ARouter.getInstance().build(url);

            // 所有的数据
            JSONArray dataJson = jo.optJSONArray("data");
            int anim = jo.optInt(BridgeActions.Action.loadAnimal);// pick page from which end.
            JSONObject argDetail;
            if (dataJson != null) {
                for (int i = 0; i < dataJson.length(); i++) {

                    argDetail = dataJson.optJSONObject(i);
                    int type = argDetail.optInt("type");
                    String key = argDetail.optString("key");
                    if (type == 1) {
                        postcard.withInt(key, argDetail.optInt("value"));

                    } else if (type == 2) {

                        String value = argDetail.optString("value");
                        // The "SOURCE" key is special. Only a value equal to the name of
                        // GroupChatSource.notice is passed, as that enum constant (Serializable).
                        // Any other SOURCE value is dropped instead of being sent as a string.
                        if (key.equals("SOURCE")) {
                            if (EMConstant.GroupChatSource.notice.name().equals(value)) {

                                postcard.withSerializable(key, EMConstant.GroupChatSource.notice);
                            }
                        } else {
                            postcard.withString(key, value);
                        }

                    } else if (type == 3) {
                        postcard.withLong(key, argDetail.optLong("value"));

                    } else if (type == 4) {
                        postcard.withBoolean(key, argDetail.optBoolean("value"));

                    } else if (type == 5) {
                        postcard.withDouble(key, argDetail.optDouble("value"));

                    }

                }
            }

            //bundle
            Bundle bundle = null;
            // An optional "bundle" array uses the same type codes, but its values go into a
            // separate Bundle instead of top-level extras.
            JSONArray bundleJson = jo.optJSONArray("bundle");
            if (bundleJson != null) {
                bundle = new Bundle();
                JSONObject bundleDetail;
                for (int i = 0; i < bundleJson.length(); i++) {

                    bundleDetail = bundleJson.optJSONObject(i);
                    int type = bundleDetail.optInt("type");
                    String key = bundleDetail.optString("key");
                    if (type == 1) {
                        bundle.putInt(key, bundleDetail.optInt("value"));

                    } else if (type == 2) {
                        bundle.putString(key, bundleDetail.optString("value"));

                    } else if (type == 3) {
                        bundle.putLong(key, bundleDetail.optLong("value"));

                    } else if (type == 4) {
                        bundle.putBoolean(key, bundleDetail.optBoolean("value"));

                    } else if (type == 5) {
                        bundle.putDouble(key, bundleDetail.optDouble("value"));
                    }

                }
            }

            Map<String, Object> mapData = new HashMap<>();
            mapData.put("open_url", url);
            // Unlike the class-name path, this logs the whole request JSON, including any bundle
            // entries.
            mapData.put("key_data", jo.toString());

            if (anim == 1 || anim == 2) {
                postcard.withTransition(
                        anim == 1 ? R.anim.activity_anim_right_in : R.anim.activity_bottom_in,
                        anim == 1 ? R.anim.activity_anim_right_out : R.anim.activity_bottom_out);
            }

            LogReporter.getInstance().reportEvent("rn_page_jump", "url", mapData);

            if (bundle != null) {
                // The Bundle is nested as a single Parcelable extra named "goto", so the target
                // must unpack it from there.
                postcard.withParcelable("goto", bundle);
            }


            // navigation() is called with no context.
            postcard.navigation();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // js 调用native 是请求名
    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so renaming it breaks existing callers.
        return "PageModule";
    }


}
