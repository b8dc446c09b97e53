/*
 * Routes incoming push messages to per-action handlers; each message is a map of named string
 * maps. The RxJava observer built by createSubscriber gets each message in onNext. It first reads
 * the URL-decoded "extra" JSON for a screen_on flag. If that flag is set while the screen is off
 * and ScreenOnReceiver is enabled, the message goes to ScreenOnReceiver. Otherwise dispatch picks
 * a handler from the "move" value and then logs a receive event that carries the payload.
 */
package com.lorvidor.lazymelon.push;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.DeviceInfo;
import com.lorvidor.lazymelon.param.log.PushReceiveEvent;
import com.lorvidor.lazymelon.util.EventLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONObject;

public class PushDispatcher {

    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each call builds a new observer that keeps the Disposable from onSubscribe and disposes it
     * on completion or error, which ends that subscription.
     */
    public static Observer createSubscriber() {
        return new Observer() {

            protected Disposable disposable;

            @Override
            public void onComplete() {
                if (disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (disposable != null && !disposable.isDisposed()){
                    disposable.dispose();
                }
            }

            @Override
            public void onNext(Object value) {
                // The cast is unchecked, so a value of another type throws here, before
                // handleMap's catch is reached.
                Map<String, Map<String, String>> msg = (Map<String, Map<String, String>>)value;
                handleMap(msg);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            public void handleMap(Map<String, Map<String, String>> msg) {
                    try {
                        if (msg != null){
                            // A missing "extra" entry or key makes the inner block throw; the
                            // exception is only printed, and the message still falls through to
                            // dispatch.
                            Map<String, String> extra = msg.get("extra");
                            try{
                                String extraJson = URLDecoder.decode(extra.get("extra"));
                                JSONObject obj = new JSONObject(extraJson);
                                int screenOnVal = obj.optInt("screen_on", 0);
                                // All three conditions must hold; for example, screen_on=1 with
                                // the screen already on goes on to normal dispatch.
                                if (screenOnVal == 1 && !DeviceInfo.isScreenOn(MainApplication.getInstance()) && ScreenOnReceiver.isEnabled()) {
                                    ScreenOnReceiver.handle(msg);
                                    // Returning here skips dispatch, so this path neither runs a
                                    // move handler nor logs a receive event.
                                    return;
                                }

                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                       // push调度
                        dispatch(msg);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        };

    }

    /**
     * Chooses a handler by the "move" string in the "extra" map and creates a new handler instance
     * per message; an unknown move matches no case, so only the receive event is logged.
     */
    public static void dispatch(Map<String, Map<String, String>> msg) {
        if (msg != null) {
            Map<String, String> extra = msg.get("extra");
            String move = extra.get("move");
            switch (move) {
                case "open_one_video":
                    new VideoPushNotifier().showVideoPush(msg);
                    break;
                case "open_category":
                    new CategoryPushHandler().handleCategoryPush(msg);
                    break;
                case "open_msg":
                    new PersonalMessagePushHandler().handlePersonalMessagePush(msg);
                    break;
                case "open_group_list":
                    new ChatGroupPushHandler().handleChatGroupPush(msg);
                    break;
                case "open_web":
                    new ActivityPushHandler().handleActivityPush(msg);
                    break;
            }

            // Runs after the handler returns, for every non-null message whatever its move.
            reportReceiveEvent(msg);
        }
    }

    private static void reportReceiveEvent(Map<String, Map<String, String>> msg) {
        String payload = getPayload(msg.get("extra"));
        EventLogger.getInstance().logEvent(new PushReceiveEvent(payload));
    }

    /**
     * Parses the "extra" JSON string in the given map and returns its "payload" field. A null map,
     * an empty string, invalid JSON or a missing key all give the empty string. Unlike handleMap,
     * this parses the string without URL-decoding it.
     */
    public static String getPayload(Map<String,String> paramsMap){
        try {
            if (paramsMap != null){
                String extra = paramsMap.get("extra");
                if (!TextUtils.isEmpty(extra)){
                    JSONObject json = new JSONObject(extra);
                    return json.getString("payload");
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
}
