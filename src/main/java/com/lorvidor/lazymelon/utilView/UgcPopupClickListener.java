/*
 * Handles taps on the UGC entry popup. It dismisses the popup, then starts video creation, a live
 * stream or group chat topic creation, depending on the tapped view's id. Live and group chat need
 * a login first; when the user is logged out, they continue from onLoginSuccess. Each of the three
 * entries reports its UGC start source.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.PopupWindow;

import com.lorvidor.lazymelon.chatgroup.TopicCreateActivity;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.log.EventReporter;
import com.lorvidor.lazymelon.log.base.LogKey;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.UgcEntryHelper;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.core.base.param.feed.VideoData;
import com.zalretor.live.utils.pushstream.PushStreamManager;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;

public class UgcPopupClickListener implements View.OnClickListener {
    private Context context;
    private View anchorView;
    private PopupWindow popup;
    private VideoData videoData; //video data

    public UgcPopupClickListener(Context context, View anchorView, PopupWindow popup, VideoData videoData) {
        this.context = context;
        this.anchorView = anchorView;
        this.popup = popup;
        this.videoData = videoData;
    }

    /**
     * Besides dismissing, this clears context and anchorView; startLive then returns early.
     * release also routes here.
     */
    public void dismissPopup(){
        if(popup != null) {
            popup.dismiss();
            context = null;
            anchorView = null;
        }
    }

    @Override
    public void onClick(View view) {

        // onClick dismisses without clearing context, so the login callbacks below can still use
        // it.
        if (popup != null) {
            popup.dismiss();
        }
        switch (view.getId()) {
            case R.id.tv_popup_ugc_video:
                UgcEntryHelper.getInstance().start(context, videoData);
                EventReporter.reportUgcStart(LogKey.UGC_START_SOURCE.video.name());
                break;
            case R.id.tv_popup_ugc_live:
                // 判断是否登录
                if (UserInfoManager.isLogin(context)) {
                    startLive();
                } else {
                    LoginManager2.getInstance().setSource(
                            EMConstant.LoginPageSource.stream.toString())
                            .login((LoginListener) new LoginKey() {
                                @Override
                                public void onLoginSuccess() {
                                    startLive();
                                }
                            });
                }

                // The stream start is reported as soon as the entry is tapped, whether or not the
                // login that follows succeeds.
                EventReporter.reportUgcStart(LogKey.UGC_START_SOURCE.stream.name());
                break;
            case R.id.tv_popup_group_chat:
                if (UserInfoManager.isLogin(context)) {
                    TopicCreateActivity.start(context);
                } else {

                    LoginManager2.getInstance().setSource(EMConstant.LoginPageSource.group_chat.toString()).login(
                            (LoginListener) new LoginKey() {
                                @Override
                                public void onLoginSuccess() {
                                    TopicCreateActivity.start(context);
                                }
                            }
                    );
                }

                // As with the stream entry, the group start is reported before any login
                // completes.
                EventReporter.reportUgcStart(LogKey.UGC_START_SOURCE.group.name());
                break;
            default:
                break;
        }
    }

    private void startLive() {
        // Returns early once dismissPopup or release has cleared context; otherwise context must
        // be a FragmentActivity for the push-stream start. The listener's callbacks do nothing.
        if (context == null) return;
        PushStreamManager.getInstance().startPushStream(
                (FragmentActivity) context, new PushStreamManager.PushStreamListener() {
                    @Override
                    public void onPrestart() {

                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onSuccess() {
                    }
                }
        );
    }

    public void release() {
        dismissPopup();
    }
}
