/*
 * Hosts a web page inside a fragment and chooses the page from its arguments. One choice is a
 * message list, built from comment and like counts read from the application plus a message type.
 * The other is a follow list, built from ids, a nickname, a source and an origin passed in the
 * bundle. initData reads the counts and then calls refreshData, which sets isStoredList and the
 * fields that the login callback later reuses to reload the same kind of page. Showing the
 * fragment again pushes a refresh message into the page.
 */
package com.lorvidor.lazymelon.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewParent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.commonlib.V8Log;
import com.lorvidor.lazymelon.player.FeedLoadListener;
import com.lorvidor.lazymelon.eventbus.LegacyEvent;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.base.LoginKey;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMsgFragment extends BaseWebFragment implements FeedLoadListener {

    /**
     * Message type read from the msg_type argument, 0 when absent, and formatted into the
     * message-list URL.
     */
    private int msgType = 0;

    /**
     * Read once in initData from the application and sent as query parameters; nothing in this
     * class updates them afterwards.
     */
    private int commentCount = 0;
    private int likeCount = 0;
    /**
     * Chooses between the follow-list page (true) and the message-list page (false). Each
     * refreshData call sets it, and the login callback and requestLoginState read it.
     */
    private boolean isStoredList = false;

    private String uid;
    private String focusUid;
    private String nickname;
    private String source;
    private String from;

    /**
     * Format string from buildUrl. Its placeholders must match the six arguments in this order:
     * status bar height, comment count, like count, message type, user id, version code.
     * refreshData assigns it only when isStoredList is false, which is also the only case in which
     * the login callback uses it.
     */
    private String urlTemplate;

    /**
     * 跳转到消息中心
     *
     * @param msgType 消息类型
     */
    public static void openMessage(String msgType) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric msgType before
        // any navigation starts. The type travels as an int under msg_type, the key refreshData
        // reads from its arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("msg_type", Integer.parseInt(msgType));
        ARouter.getInstance()
            .build("/act/main")
            .withString("moduleName", "msg")
            .withParcelable("goto", bundle)
            .navigation();
    }

    @Override
    protected JsActionHandler createJsBridge() {
        // No bridge handler is supplied for this page.
        return null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_msg;
    }


    @Override
    protected void initData() {
        commentCount = MainApplication.getInstance().getCommentCount();
        likeCount = MainApplication.getInstance().getLikeCount();
        // getArguments() may be null; refreshData then falls back to the message list with type 0.
        refreshData(getArguments());
    }

    @Override
    protected String getLoginSource() {
        return EMConstant.LoginPageSource.notice.toString();
    }

    @Override
    protected LoginKey createLoginCallback() {
        return new LoginKey() {
            @Override
            public void onLoginSuccess() {
                super.onLoginSuccess();
                // Without an attached activity there is no context for the user id or the dp
                // conversion, so the reload is skipped.
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Rebuilds the URL of the kind refreshData last loaded, but takes the user id from
                // UserInfoManager at the moment login succeeds.
                if (!isStoredList) {
                    if (webView != null) {
                        webView.loadUrl(String.format(urlTemplate,
                                DensityUtil.px2dip(activity, getStatusBarHeight()),
                                commentCount, likeCount, msgType,
                                UserInfoManager.getUserId(activity),
                                MainApplication.getInstance().getVersionCode()));
                    }
                } else {
                    // The follow-list reload uses the logged-in user id instead of the uid
                    // argument. The other values are URL-encoded because they come from the
                    // caller's bundle.
                    if (webView != null) {
                        webView.loadUrl(String.format(
                                "https://h5.app-host.example/followGC/?status_bar_height=%d&uid=%s&focusuid=%s&nick_name=%s&source=%s&from=%s&vapp=%d&brand=v82",
                                DensityUtil.px2dip(activity, getStatusBarHeight()),
                                UserInfoManager.getUserId(activity),
                                Uri.encode(focusUid), Uri.encode(nickname),
                                Uri.encode(source), Uri.encode(from),
                                MainApplication.getInstance().getVersionCode()));
                    }
                }
            }
        };
    }

    @Override
    protected void postRefreshEvent() {
        EventBus.getDefault().post(new LegacyEvent());
    }

    @Override
    protected void requestLoginState() {
        // Only the message-list page is asked for its login state, through its getLoginState
        // function with an empty-string argument.
        if (!isStoredList) {
            if (webView != null) {
                webView.callJs("getLoginState", new Object[]{""});
            }
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initView(View rootView) {
        super.initView(rootView);
        // getRootView().getParent() is the window's view root only once webView is attached. A
        // null parent or webView causes a NullPointerException, which the helpers catch and print.
        fixWindowAnimationDraw(webView);
    }

    // 在 API 17~23 上通过反射让窗口动画期间也能绘制
    private void fixWindowAnimationDraw(View webView) {
        if (Build.VERSION.SDK_INT <= 23 && Build.VERSION.SDK_INT >= 17) {
            if (Build.VERSION.SDK_INT < 17) {
                forceDispatchDoneAnimating(webView);
            } else {
                // getDeclaredMethod searches only the parent's own class, not its superclasses.
                // NoSuchMethodException or any other failure is caught and printed, so view setup
                // continues.
                try {
                    ViewParent viewRoot = webView.getRootView().getParent();
                    Method setDrawMethod = viewRoot.getClass()
                            .getDeclaredMethod("setDrawDuringWindowsAnimating", new Class[]{Boolean.TYPE});
                    setDrawMethod.setAccessible(true);
                    setDrawMethod.invoke(viewRoot, new Object[]{Boolean.valueOf(true)});
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Reflectively calls the no-argument handleDispatchDoneAnimating on the root view's parent;
     * any exception is printed and swallowed.
     */
    private void forceDispatchDoneAnimating(View webView) {
        try {
            ViewParent viewRoot = webView.getRootView().getParent();
            Method dispatchDoneAnimatingMethod = viewRoot.getClass()
                    .getDeclaredMethod("handleDispatchDoneAnimating", new Class[0]);
            dispatchDoneAnimatingMethod.setAccessible(true);
            dispatchDoneAnimatingMethod.invoke(viewRoot, new Object[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public void showCommonAudioLayout(String code, String action) {
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The refresh message goes out only when the fragment becomes visible while still added
        // and not detached; hiding it sends nothing.
        if (!isHidden() && isAdded() && !isDetached()) {
            sendRefreshMessage();
        }
    }

    private void sendRefreshMessage() {
        V8Log.log("Sam", "消息刷新");
        try {
            // Builds a JSON object with action refresh_data and a fixed code, and passes its
            // string form as the single argument of the page's response function.
            JSONObject jObject = new JSONObject();
            jObject.put("action", "refresh_data");
            jObject.put("code", "A0000");
            callWebView("response",
                    new Object[]{jObject.toString()});
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData(Bundle args) {
        // Null args or a missing flag both mean the message list.
        isStoredList = args != null && args.getBoolean("isStoredList", false);
        if (!isStoredList) {
            msgType = args != null ? args.getInt("msg_type", 0) : 0;
            String userId = UserInfoManager.getUserId(getActivity());
            urlTemplate = buildUrl("myMessageGC", "app-host.example/myMessageGC/",
                    "?status_bar_height=%d&comment_count=%d&like_count=%d&msg_type=%d&uid=%s&vapp=%d&brand=v82");
            if (webView != null) {
                // A null user id is sent as an empty string instead of the text null.
                webView.loadUrl(String.format(urlTemplate,
                        DensityUtil.px2dip(getActivity(), getStatusBarHeight()),
                        commentCount, likeCount, msgType,
                        userId == null ? "" : userId,
                        MainApplication.getInstance().getVersionCode()));
            }
        } else {
            showContent();
            // args is non-null in this branch, because isStoredList can only be true when args was
            // non-null.
            uid = args.getString("uid");
            focusUid = args.getString("focusuid");
            nickname = args.getString("nickname");
            source = args.getString("source");
            from = args.getString("from");
            if (webView != null) {
                // Each bundle string is URL-encoded, so characters such as & or spaces in a
                // nickname cannot break the query into extra parameters.
                webView.loadUrl(String.format(
                        "https://h5.app-host.example/followGC/?status_bar_height=%d&uid=%s&focusuid=%s&nick_name=%s&source=%s&from=%s&vapp=%d&brand=v82",
                        DensityUtil.px2dip(getActivity(), getStatusBarHeight()), Uri.encode(uid), Uri.encode(focusUid),
                        Uri.encode(nickname), Uri.encode(source), Uri.encode(from),
                        MainApplication.getInstance().getVersionCode()));
            }
        }
    }


}
