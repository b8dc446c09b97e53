/*
 * Carries out actions that a web page sends through the JS bridge, such as opening an H5 page, the
 * UGC host, an in-app route or a match notification. `chain` dispatches on the action name. It
 * returns false only for unknown actions, so a caller can try other handlers. `goto_page` hands
 * the route and its JSON params to `handleRoute`, which matches the target against `JsConfig`
 * action names. The video and report targets issue async requests through `pip` and launch their
 * activity from the response callback. Malformed JSON is printed and swallowed, and most branches
 * still report the action as handled.
 */
package com.lorvidor.lazymelon.jsbridge.action;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.lorvidor.lazymelon.FeedbackActivity;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.MyVideoActivity;
import com.lorvidor.lazymelon.UGCHostActivity;
import com.lorvidor.lazymelon.UserProfileActivity;
import com.lorvidor.lazymelon.UserReportActivity;
import com.lorvidor.lazymelon.activity.CampaignActivity;
import com.lorvidor.lazymelon.activity.CommonWebViewActivity;
import com.lorvidor.lazymelon.activity.MatchNotifyEvent;
import com.lorvidor.lazymelon.chat.PrivateChatActivity;
import com.lorvidor.lazymelon.chat.SecretChatActivity;
import com.lorvidor.lazymelon.chatgroup.ChatGroupActivity;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.jsbridge.base.UserMsgActivity;
import com.lorvidor.lazymelon.jsbridge.callback.Callback2;
import com.lorvidor.lazymelon.jsbridge.callback.WebViewBridge;
import com.lorvidor.lazymelon.jsbridge.config.JsConfig;
import com.lorvidor.lazymelon.jsbridge.util.WebUtils;
import com.zalretor.android.lib.pip.req.video.one.VideoOneReq;
import com.lorvidor.lazymelon.param.log.ActivityPopLog;
import com.lorvidor.lazymelon.param.log.UgcStart;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.LoginFreePage;
import com.lorvidor.lazymelon.util.PermissionUtil;
import com.zalretor.android.foundation.speedy.CodeThrowable;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;
import com.zalretor.comment.eventbus.MainOnPauseEvent;
import com.lorvidor.lazymelon.util.NetworkUtil;
import com.zalretor.live.utils.LiveIntentUtil;
import com.zalretor.login.base.LoginKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class JsBridgeActionHandler implements JsActionHandler {

    /**
     * Every known action returns true even when its payload is missing or invalid, except
     * `goto_page` with a non-empty route, which returns whatever `handleRoute` returns.
     */
    @Override
    public boolean chain(final Activity activity, JSONObject data, String action,
            Callback2<String> callback, String loginFrom,
            LoginKey loginKey, WebViewBridge webViewBridge) {
      switch (action) {
          case "go_h5": {
              // `go_h5` expects `{"data":{"url":...}}`; a missing object or empty url opens
              // nothing.
              JSONObject jsonObject = data.optJSONObject("data");
              if (jsonObject != null) {
                  String url = jsonObject.optString("url");
                  if (!TextUtils.isEmpty(url)) {
                      CommonWebViewActivity.start(url);
                  }
              }
          }
          return true;
          case "open_ugc": {
              // Here `data` is read as a string and parsed later, after the storage permission is
              // granted.
              String paramJson = data.optString("data");
              if(WebUtils.isNotEmpty(paramJson)){
                this.openUgc(activity,paramJson);
              }
          }
              return true;
          case "ad_jump": {
            // The fields are read but nothing is launched; the action still counts as handled.
            JSONObject jsondata = data.optJSONObject("data");
            if(jsondata!=null){
              int pdid = jsondata.optInt("id");
              String fromUrl = jsondata.optString("ccy");
              int integral = jsondata.optInt("amount");
              int type = jsondata.optInt("type");
            }
          }

          return true;

          case "ad_integral_center":{
            LoginFreePage.openLoginFreePage();
          }
          return true;

          // For `goto_page` the route sits at the top level under `url`, and its params are a JSON
          // string under `data`.
          case "goto_page": {
              String route = data.optString("url");
              String params = data.optString("data");
              if ( WebUtils.isNotEmpty(route)) {
                // Every slash is stripped for this check, so for example "/cardMain" becomes
                // "cardMain" and fires the pop log plus the `MainOnPauseEvent` before routing.
                String code = route.replace("/","");
                if(code.equals("cardMain")){
                  EventLogger.getInstance().logEvent(new ActivityPopLog("activity_pop"));
                  EventBus.getDefault().post(new MainOnPauseEvent());
                }
                  // A null `params` string becomes empty, so `handleRoute` can call `contains` and
                  // `isEmpty` on it without a null check.
                  return handleRoute(activity, route, params == null?"":params);
              }
          }
          return true;
          case "notify_page": {
              try {
                // `getJSONObject` throws if `data` is absent, so in that case the activity is not
                // finished and no event is posted.
                JSONObject jsondata = data.getJSONObject("data");
                String matchid = jsondata.optString("match_id");
                // The web activity is closed first; a missing `match_id` posts the event with an
                // empty string.
                if(activity!=null){
                  activity.finish();
                }
                EventBus.getDefault().post(new MatchNotifyEvent(matchid));

              } catch (JSONException e) {
                e.printStackTrace();
              }
          }
          return true;
          default: {
              return false;
          }
      }
    }

    /**
     * The `startUgcHost` launch runs only from the granted callback. A denial goes to `doNothing`,
     * and the three strings feed the permission prompt.
     */
    public void openUgc(final Context context,String paramJson){
      String[] perms = {
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE
      };
      PermissionUtil permissionUtil = new PermissionUtil();
      permissionUtil.requestPermissions(context, () -> onUgcPermissionGranted(context,paramJson),
          () -> doNothing(), PermissionUtil.PERMISSION_POP_ENUM.ugc_file_flow.toString()
          , context.getString(R.string.permission_ugc_hint_title)
          , context.getString(R.string.permission_ugc_hint_msg)
          , context.getString(R.string.permission_write_get_fail_describe)
          , false, perms);
    }

    private void onUgcPermissionGranted(final Context context,String paramJson) {
      startUgcHost(context, paramJson);
    }

    /**
     * `paramJson` must be a JSON object. `categoryid` defaults to 1, and an empty `category` means
     * no activity is started.
     */
    private void startUgcHost(final Context context,String paramJson){
      if(!TextUtils.isEmpty(paramJson)){
        JSONObject info = null;
        try {
          info = new JSONObject(paramJson);
          int cateid = info.optInt("categoryid",1);
          String category = info.optString("category");
          if(!TextUtils.isEmpty(category)){
            Intent intent = new Intent(context, UGCHostActivity.class);
            EventLogger.getInstance().logEvent(new UgcStart(EMConstant.UgcStartSource.H5, cateid
                , null));
            intent.putExtra("category_id", cateid);
            intent.putExtra("category",category);
            intent.putExtra("source", "h5");
            // `FLAG_ACTIVITY_NEW_TASK` is required when `context` is not an Activity, such as an
            // application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    }

    /**
     * Returns true once a known target is matched, even if its params fail to parse. It returns
     * false for unknown targets and for a profile whose params are invalid JSON.
     */
    private boolean handleRoute(Context context, String route, String params) {
        if (route.startsWith("uhuh://") && LiveIntentUtil.isAllowedUrl(context, route)) {
            LiveIntentUtil.startIntentSafely((Activity) context, route);
            return true;
        }

        // Only the first slash is removed, so "/wallet" becomes "wallet", but "/a/b" becomes "a/b"
        // and matches none of the names below.
        String target = route.replaceFirst("/", "");
        if (target.equals(JsConfig.ActionNames.wallet)) {
            CampaignActivity.start("https://h5.app.example/walletGC/", EMConstant.LoginPageSource.wallet);
            return true;
        }else if (target.equals(JsConfig.ActionNames.feedback)) {
            FeedbackActivity.launch(context, true);
            return true;
        }else if (target.equals(JsConfig.ActionNames.goVideo)) {
            // `params` must contain a string `vid`; a missing key throws and the branch still
            // returns true.
            try {
                JSONObject jsonObject = new JSONObject(params);
                String vid = jsonObject.getString("vid");
                if (!TextUtils.isEmpty(vid)) {
                    VideoOneReq req = new VideoOneReq(Long.valueOf(vid));
                    openVideoOne(context,req);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }else if (target.equals(JsConfig.ActionNames.goCategory)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // The key is spelled `categroy_id` as the page sends it. The value must be numeric
                // text because `Integer.parseInt` converts it.
                String categroy_id = jsonObject.getString("categroy_id");
                if (!TextUtils.isEmpty(categroy_id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "category");
                    bundle.putInt("category_id", Integer.parseInt(categroy_id));
                    ARouter.getInstance().build("/act/main").withString("moduleName", "feed")
                        .withParcelable("goto", bundle).navigation();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else if (target.equals(JsConfig.ActionNames.profile)) {
            // The substring check on `uid` only pre-filters. Invalid JSON or a missing key makes
            // this the only branch that returns false after a parse error.
            if (!TextUtils.isEmpty(params) && params.contains("uid")) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    String uid = jsonObject.getString("uid");
                    UserProfileActivity.start(context, Long.valueOf(uid).longValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return true;
        } else if (target.equals(JsConfig.ActionNames.chatGroup)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // The source defaults to `notice` and changes only when the page sends exactly
                // "flower". A missing `group_id` throws before the chat opens.
                EMConstant.GroupChatSource source = EMConstant.GroupChatSource.notice;
                if(EMConstant.GroupChatSource.notice.name().equals(jsonObject.optString("source"))){
                    source = EMConstant.GroupChatSource.notice;
                }
                if(EMConstant.GroupChatSource.flower.name().equals(jsonObject.optString("source"))){
                    source = EMConstant.GroupChatSource.flower;
                }
                String group_id = jsonObject.getString("group_id");
                ChatGroupActivity.start(context, group_id, null, source);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else if (target.equals(JsConfig.ActionNames.chatListGroup)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // `h5_star` is both the default and the only recognised value, so the source is
                // always `h5_star`.
                EMConstant.GroupChatSource source = EMConstant.GroupChatSource.h5_star;
                if(EMConstant.GroupChatSource.h5_star.name().equals(jsonObject.optString("source"))){
                  source = EMConstant.GroupChatSource.h5_star;
                }
                String group_id = jsonObject.getString("group_id");
                Bundle args = new Bundle();
                args.putString("group_id",group_id);
                RoomListFragment.start(source,args);
              } catch (JSONException e) {
                e.printStackTrace();
              }
              return true;
    }else if (target.equals(JsConfig.ActionNames.chat)) {
            // An empty `params` string is treated as handled without opening a chat.
            if (TextUtils.isEmpty(params)) {
                return true;
            }
            openPrivateChat(context,params);
            return true;
        }else if (target.equals(JsConfig.ActionNames.report)) {
            // With no connection a network-error toast is shown instead. `optionType`, `type` and
            // `vid` are all required, so any missing key aborts the dialog.
            if (NetworkUtil.isNetworkConnected(context)) {
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    int optionType = jsonObject.getInt("optionType");
                    int type = jsonObject.getInt("type");
                    String vid = jsonObject.getString("vid");
                    showReportDialog(context,optionType,type,vid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toaster.show(context, "网络异常，请稍后重试");
            }
            return true;
        }else if (target.equals(JsConfig.ActionNames.secretChat)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                // `t_uid` is passed on as a string. A missing key throws and nothing opens.
                SecretChatActivity.open(context, jsonObject.getString("t_uid"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }else if (target.equals(JsConfig.ActionNames.message)) {
            UserMsgActivity.launchWithSource("source_myMessage", new Bundle());
            return true;
        }else if (target.equals("goto_campaign")) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String route_url = jsonObject.getString("route_url");
                CampaignActivity.start(route_url,EMConstant.LoginPageSource.private_chat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }  else if (target.equals(JsConfig.ActionNames.mine)) {
            // Opens the main activity on its `user` module, the same route `goCategory` uses with
            // the `feed` module.
            ARouter.getInstance().build("/act/main").withString("moduleName", "user").navigation();
            return true;

        }

        return false;
    }

    /**
     * The request object is serialized to a JSON string by Gson and sent as the call argument. The
     * response is handled asynchronously in the anonymous `RspCall`, typed by `VideoData.class`.
     */
    private void openVideoOne(Context context,VideoOneReq request) {
      Gson gson = new Gson();
      String json = gson.toJson(request);
      Call<BaseRsp> call = pip.getApi().getVideoOne(json);
      // The `onReturn` cast relies on `RspCall` having been built with `VideoData.class`.
      RspCall rspCall  = new RspCall(VideoData.class) {
        @Override
        public void onReturn(Object data) {
          RealRsp<VideoData> rsp = (RealRsp<VideoData>) data;
          showVideo(rsp);
        }

        public void showVideo(RealRsp<VideoData> data) {
          // A response without data opens nothing.
          if (data.data == null) {
            return;
          }
          VideoData videoData = data.data;
          if (videoData != null) {
                // `MyVideoActivity` takes a list, so the single video is wrapped in a one-item
                // list.
                List<VideoData> datas = new ArrayList<>();
                datas.add(videoData);
                // From a profile screen the profile's uid is passed too, and `getPageSource`
                // returns 5 rather than 2.
                if (context instanceof UserProfileActivity) {
                    MyVideoActivity.launch(context, "0", "0", datas,
                        ((UserProfileActivity) context).getUid(), getPageSource(context));
                } else {
                    MyVideoActivity.launch(context, "0", "0", datas, getPageSource(context));

                }
            }
        }

        // page source code passed on to MyVideoActivity
        private int getPageSource(Context context) {
            if (context instanceof UserProfileActivity) {
                return 5;
            } else {
                return 2;
            }

        }

        @Override
        public void onError(Throwable t) {
          // Only a `CodeThrowable` with code V0002 produces a toast; all other errors are silent.
          // The application context is used so the toast does not depend on the activity.
          if (t instanceof CodeThrowable) {
            if ("V0002".equals(((CodeThrowable) t).code)) {
              Toaster.show(MainApplication.getInstance(),"此视频已下架，请看下一条吧～");
            }
          }
        }
      };
      pip.asyncRequest(call,rspCall);
    }

    /**
     * `params` must hold an int `type` and a `data` string that is itself JSON. `pay` is read from
     * that inner object and defaults to 0. Any exception, including invalid inner JSON, abandons
     * the launch.
     */
    private void openPrivateChat(Context context,String params){
        Intent intent = new Intent(context, PrivateChatActivity.class);
        try {
            JSONObject jsonObject = new JSONObject(params);
            JSONObject data = new JSONObject(jsonObject.getString("data"));
            intent.putExtra("type", jsonObject.getInt("type"));
            intent.putExtra("data", jsonObject.getString("data"));
            intent.putExtra("pay",data.optInt("pay"));
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches report categories for `optionType` and opens `UserReportActivity` with them, along
     * with `type` and `vid`.
     */
    private void showReportDialog(final Context context,int optionType, final int type, final String vid){
      Gson gson = new Gson();
      String json = gson.toJson(
              new ReportCateGoryReq(optionType));
      Call<BaseRsp> call = pip.getApi().getReportCategories(json);
      RspCall rspCall = new RspCall(ReportItemData[].class) {
        @Override
        public void onReturn(Object data) {
          RealRsp<ReportItemData[]> rsp = (RealRsp<ReportItemData[]>) data;
            showReportList(rsp);
        }

        // Request failures leave the user on the current page with no message.
        @Override
        public void onError(Throwable t) {

        }

        public void showReportList(RealRsp<ReportItemData[]> data) {
          ReportItemData[] items = data.data;
          if (items == null) {
            return;
          }
          // The array is copied into an `ArrayList` so it can be cast for
          // `putParcelableArrayList`. An empty array opens nothing.
          List<ReportItemData> itemList = new ArrayList(Arrays.asList(items));
          if(itemList.size()>0) {
            Intent intent = new Intent(context, UserReportActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("category", (ArrayList<? extends Parcelable>) itemList);
            // An empty `vid` is sent as 0; otherwise it must be numeric text.
            bundle.putLong("vid", TextUtils.isEmpty(vid) ? 0 : Long.valueOf(vid));
            bundle.putInt("type", type);
            intent.putExtras(bundle);
            context.startActivity(intent);
          }

        }
      };
      pip.asyncRequest(call, rspCall);

    }

    /**
     * This is the denial callback for `openUgc`.
     */
    private static void doNothing() {
    }
}
