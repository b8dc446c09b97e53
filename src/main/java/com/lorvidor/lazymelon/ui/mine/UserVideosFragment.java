/*
 * Shows the signed-in user's own videos in a JS-bridged web page, fetching them from the server
 * page by page and pushing each page into the page as JSON. Taps in the page become
 * UserVideoClickItemEvent posts on EventBus, which this same fragment receives in clickVideo to
 * open a video, load the next page, start login or close the activity. Paging uses lastVid as a
 * cursor, where null means the first page and clears the local list. requestedIds records each
 * cursor already asked for, and a failure, a login or a PageEvent clears those marks. The fragment
 * registers on EventBus in onCreate and unregisters and tears down the web view in onDestroy.
 */
package com.lorvidor.lazymelon.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.MyVideoActivity;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.commonlib.WebViewCleaner;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.eventbus.UserVideoClickItemEvent;
import com.lorvidor.lazymelon.eventbus.PageEvent;
import com.lorvidor.lazymelon.jsbridge.JsBridgeWebView;
import com.lorvidor.lazymelon.jsbridge.action.JsActionHandler;
import com.lorvidor.lazymelon.jsbridge.action.JsBridgeHandler;
import com.lorvidor.lazymelon.jsbridge.api.JsApiBridge;
import com.lorvidor.lazymelon.jsbridge.base.JsActionDispatcher;
import com.lorvidor.lazymelon.jsbridge.cache.OfflineSourceCache;
import com.lorvidor.lazymelon.network.news.MyProductionReq;
import com.lorvidor.lazymelon.pip.Pip;
import com.lorvidor.lazymelon.uikit.app.BaseFragment;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.DeviceInfoUtil;
import com.lorvidor.lazymelon.util.JsonUtils;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class UserVideosFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated and nulled in onDestroy; the response handler checks it for null
     * so a late reply is dropped.
     */
    private JsBridgeWebView webView;
    /**
     * Videos collected across pages in arrival order; the whole list goes to MyVideoActivity
     * together with the tapped position.
     */
    private List<VideoData> videos = new ArrayList<>();
    /**
     * Cursor for the next page: the vid of the last item in videos, or null before any page has
     * arrived.
     */
    private Long lastVid = null;
    /**
     * Passed to resolveUrl; the result it reports is ignored.
     */
    private OfflineSourceCache.LoadCallback callback = new OfflineSourceCache.LoadCallback() {
        @Override
        public void onResult(boolean result) {

        }
    };
    /**
     * Cursor strings already requested. The first page is stored as "null", because a null Long
     * concatenated with "" gives that text.
     */
    private ArrayList<String> requestedIds = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_user_videos;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriber methods receive events
        // for the fragment's whole lifetime, including while its view is being rebuilt.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.jw_uservideo);
        JsActionDispatcher dispatcher = JsActionDispatcher.createForFragment(this);
        // The page's taps come as actions named as UserVideoClickItemEvent's types (a video's "position" in data).
        dispatcher.setActions(new ArrayList<>(Arrays.<JsActionHandler>asList(new JsBridgeHandler(), (activity, json, action, cb, url, key, bridge) -> {
            // The action must equal an enum constant's name exactly; a message without a data
            // object gives position 0. Returning false means no constant matched.
            for (UserVideoClickItemEvent.Type type : UserVideoClickItemEvent.Type.values()) {
                if (type.name().equals(action)) {
                    JSONObject data = json.optJSONObject("data");
                    EventBus.getDefault().post(new UserVideoClickItemEvent(type, data == null ? 0 : data.optInt("position")));
                    return true;
                }
            }
            return false;
        })));
        // view.post runs each dispatch on the UI thread, where the handlers above post their
        // events.
        webView.attachInterface(new JsApiBridge((msg, response) -> view.post(() ->
                dispatcher.dispatchAction((JSONObject) msg, response, EMConstant.LoginPageSource.Moment.toString(), null))), null);
        // Dismissed by onLoadFinish, onUidInvalid or onLoadError, or when a fetch completes, fails
        // or is skipped.
        showLoadingDialog();

        // String.format fills the two %d placeholders of the query template: first the status bar
        // height converted by DensityUtil.px2dp, then the app version code.
        webView.loadUrl(String.format(OfflineSourceCache.getInstance().resolveUrl("myVideo",
                "h5.example/myVideo/",
                "?status_bar_height=%d&vapp=%d", callback),
                DensityUtil.px2dp(getActivity(),
                        DeviceInfoUtil.getStatusBarHeight(getActivity())),
                MainApplication.getInstance().getVersionCode()));

        webView.setLoadStateListener(new JsBridgeWebView.LoadStateListener() {
            @Override
            public void onLoadFinish() {
                dismissLoadingDialog();
                // Once the page has loaded, it is asked for its login state with an empty string
                // argument.
                webView.callJs("getLoginState", new Object[]{""});
            }

            @Override
            public void onLoadStart() {

            }

            @Override
            public void onUidInvalid() {
                dismissLoadingDialog();
            }

            @Override
            public void onLoadData() {
                // On the first call lastVid is null, so the list is cleared and the first page is
                // fetched.
                loadVideos(lastVid, false);
            }

            @Override
            public void onLoadError() {
                dismissLoadingDialog();
            }

        });
    }

    /**
     * A null cursor restarts paging from empty. The del flag chooses which JS function receives
     * the result.
     */
    private void loadVideos(Long lastVid, boolean del) {
        if (lastVid == null) {
            videos.clear();
        }
        fetchVideos(lastVid, del);
    }

    private void fetchVideos(Long lastVid, boolean del) {
        // each page cursor is requested only once
        if (requestedIds.contains(lastVid + "")) {
            dismissLoadingDialog();
            return;
        }

        // The cursor is recorded before any response arrives. A failed request unmarks it so
        // that cursor can be fetched again.
        requestedIds.add(lastVid + "");

        // The request body is the JSON of a MyProductionReq built from 15 and the cursor.
        String gsonStr = JsonUtils.toJson(new MyProductionReq(15, lastVid));
        Pip pipClient = MainApplication.getInstance().getPipClient();
        pipClient.asyncRequest(pipClient.getApi().getMyProductions(gsonStr),
                new RspCall(VideoData[].class) {
                    @Override
                    public void onReturn(Object object) {
                        handleResult((RealRsp<VideoData[]>) object);
                    }

                    public void handleResult(RealRsp<VideoData[]> realRsp) {
                        // If the activity is finishing or onDestroy has run, the reply is dropped
                        // and the cursor stays marked.
                        if (isActivityGone() || webView == null) {
                            return;
                        }
                        VideoData[] data = realRsp.data;
                        String jsonStr = JsonUtils.toJson(data);
                        // The delete reload sends its data to getDelData, and every other load
                        // sends it to getMyVideoData.
                        if (del) {
                            webView.callJs("getDelData", new Object[]{jsonStr});
                        }else {
                            webView.callJs("getMyVideoData", new Object[]{jsonStr});
                        }
                        // Each item is stamped with the current user's original flag before it is
                        // kept.
                        int isOriginal = UserInfoManager.getIsOriginal(getActivity());
                        for (VideoData videoData : data) {
                            videoData.setIs_original(isOriginal);
                            videos.add(videoData);
                        }

                        // The cursor advances to the last item's vid. Example: if a page ends with
                        // vid 500, the next loadmore asks for 500. If the list stays empty,
                        // lastVid keeps its old value, and the next request for that same marked
                        // cursor is skipped.
                        if (videos != null && videos.size() > 0) {
                            UserVideosFragment.this.lastVid = videos.get(videos.size() - 1).getVid();
                        }


                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // This is the captured parameter, not the field, so only the cursor that
                        // failed is unmarked and can be retried.
                        requestedIds.remove(lastVid + "");
                        dismissLoadingDialog();
                    }
                }
        );
    }

    private boolean isActivityGone() {
        boolean goneFlag = false;
        if (getActivity() == null || getActivity().isFinishing()) {
            goneFlag = true;
        }
        return goneFlag;
    }

    /**
     * The tap position is passed as a string along with the full accumulated list.
     */
    private void openVideo(int position) {
        startVideoActivity("1", ""+position, videos, 3);
    }

    private void startVideoActivity(String eid, String position, List videos, int from) {
        MyVideoActivity.launch(getActivity(), eid, position, videos, from);
    }

    /**
     * Runs on the main thread, which is where the list and the web view are touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clickVideo(UserVideoClickItemEvent event) {
        switch (event.getType()) {
            case click:
                openVideo(event.position);
                break;
            case loadmore:
                // Uses the field cursor. Repeated loadmore taps before lastVid changes are stopped
                // by requestedIds.
                loadVideos(lastVid, false);
                break;
            case login:
                LoginManager2.getInstance()
                        .setSource(EMConstant.LoginPageSource.Moment.toString())
                        .login(new LoginKey() {
                            @Override
                            public void onLoginSuccess() {
                                super.onLoginSuccess();
                                // Clearing the marks lets the current cursor, often "null" before
                                // any data, be fetched again now that the user is logged in.
                                if (requestedIds != null) {
                                    requestedIds.clear();
                                }
                                loadVideos(lastVid, false);
                            }
                        });
                break;
            case finish:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEventMainThread(PageEvent event) {
        // Handler() binds to the current looper, which is the main one because of ThreadMode.MAIN.
        // After 200 ms the marks are cleared and paging restarts from a null cursor through the
        // delete callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestedIds != null) {
                    requestedIds.clear();
                }
                loadVideos(null, true);
            }
        }, 200);
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops events from arriving during teardown. Nulling webView makes
        // any pending response bail out at its null check.
        EventBus.getDefault().unregister(this);
        dismissLoadingDialog();
        if (requestedIds != null) {
            requestedIds.clear();
        }
        callback = null;
        WebViewCleaner.destroy(webView);
        webView = null;
        super.onDestroy();
    }
}
