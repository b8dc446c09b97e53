/*
 * Shows a red-packet popup in a live hall activity. fetchActivityPop asks the server for an
 * activity, then shows a dialog in its unopened state. The open button makes the user log in if
 * needed, then requests the reward. A good reply switches the same dialog view to its opened
 * state, whose use button deep-links into a live room, and each step reports a LiveLogEvent. Every
 * request goes into one CompositeDisposable tied to the given activity. A callback registered on
 * the application disposes it when that activity is destroyed.
 */
package com.zalretor.live.business.pullstream.livehall.popup;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.commonlib.AppContextHolder;
import com.lorvidor.lazymelon.commonlib.ImageLoader2;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.ToastUtils;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.libs.glide.GlideApp;
import com.zalretor.live.log.base.LiveLogEvent;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.entity.ActivityPopResp;
import com.zalretor.live.network.entity.ActivityReceiveResp;
import com.zalretor.live.network.entity.ReceiveHongbaoReq;
import com.zalretor.live.utils.LiveIntentUtil;
import com.zalretor.login.listener.LoginListener;
import com.zalretor.login.LoginManager2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class HongbaoPopHelper {

    private FragmentActivity activity;
    private CompositeDisposable disposables;

    public HongbaoPopHelper(FragmentActivity activity) {
        this.activity = activity;
        this.disposables = new CompositeDisposable();
        // The callback is registered on the whole application, so it hears about every activity.
        // onActivityDestroyed therefore compares against the stored activity before acting.
        AppManger.getInstance().getApp().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (HongbaoPopHelper.this.activity == activity) {
                    // Disposing cancels any request still in flight. In RxJava a disposed
                    // CompositeDisposable also disposes anything added later, so calls made after
                    // destroy are cancelled at once. Unregistering drops the callback so the
                    // application does not keep this helper alive.
                    HongbaoPopHelper.this.disposables.dispose();
                    AppManger.getInstance().getApp().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    public void fetchActivityPop() {
        Observable<RealRsp<ActivityPopResp>> popSourceObs
                = Speedy.get().appendObservalApi(LiveActivityApi.class).getActivityPop("{}");
        // The request is subscribed on the io scheduler and its result is delivered on the main
        // thread, where the dialog must be built.
        disposables.add(popSourceObs
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(rsp -> {
                    // Skips the dialog when ImageLoader2 reports the activity as no longer alive,
                    // since showing a fragment there could fail.
                    if (!ImageLoader2.isContextAlive(activity)) {
                        return;
                    }
                    if (rsp != null && rsp.data != null) {
                        showPopDialog(rsp.data);
                    }
                }, throwable -> {
                    // The popup is optional, so a failed request shows nothing.
                }));
    }

    private void showPopDialog(ActivityPopResp resp) {
        // An activity_id of 0 means there is no activity to show. The same id is sent back later
        // in the receive request.
        if (resp == null || resp.getActivity_id() == 0) {
            return;
        }

        // The converter runs when the dialog builds its view. It always starts in the unopened
        // state and captures resp for the later click handlers.
        ViewConverter popConverter = new ViewConverter() {
            @Override
            protected void convertView(ViewHolder viewHolder, DialogFragment dialogFragment) {
                bindUnopenedView(viewHolder, dialogFragment, resp);
            }
        };
        SimpleDialog.newInstance().setLayoutRes(R.layout.live_hongbao_dialog)
                .setViewConverter(popConverter)
                .setOutCancel(false)
                .setAnimStyle(R.style.EnterExitAnimation)
                .setDimAmount(0.3f)
                .showDialog(activity.getSupportFragmentManager());

        // Reported once the show request has been made, whatever the user does next.
        LiveLogEvent.create().setEventType("stream_activity_bonuspop_show").report();
    }

    private void bindUnopenedView(ViewHolder viewHolder, DialogFragment dialogFragment, ActivityPopResp resp) {
        // Both states live in one layout (live_hongbao_dialog); switching between them is done
        // only by toggling visibility here and in requestReceive.
        viewHolder.findView(R.id.ll_hongbao_unopen).setVisibility(View.VISIBLE);
        viewHolder.findView(R.id.ll_hongbao_opened).setVisibility(View.GONE);
        ActivityPopResp.Anchor anchor = resp.getAnchor();
        // Without an anchor, the name and icon views keep whatever the layout defines.
        if (anchor != null) {
            ((TextView) viewHolder.findView(R.id.tv_name)).setText(anchor.getNick_name());
            ImageView iv = viewHolder.findView(R.id.iv_anchor_icon);
            GlideApp.with(activity).load(anchor.getUser_icon())
                    .placeholder(R.drawable.live_hongbao_user_icon_default)
                    .into(iv);
        }
        viewHolder.findView(R.id.close).setOnClickListener(v -> closeDialog(dialogFragment, v));
        // The same viewHolder is passed on so the receive result can be drawn into the dialog that
        // is already open.
        viewHolder.findView(R.id.btn_open).setOnClickListener(v -> onOpenClicked(viewHolder, resp, dialogFragment, v));
    }

    private static void closeDialog(DialogFragment dialogFragment, View v) {
        dialogFragment.dismissAllowingStateLoss();
    }

    private void onOpenClicked(ViewHolder viewHolder, ActivityPopResp resp, DialogFragment dialogFragment, View v) {
        LiveLogEvent.create()
                .setEventType("stream_activity_bonuspop_clk")
                .report();
        // 拆开红包
        checkLoginAndReceive(viewHolder, resp, dialogFragment);

    }

    /**
     * Claims the reward for this activity id and type. A null reply or a dead activity gives the
     * generic toast and closes the dialog. A code other than "A0000", or null data, shows the
     * server's msg if there is one, else the generic toast, and closes the dialog. For example,
     * code "A0001" with an empty msg gives the generic toast. A stream error shows the toast but
     * leaves the dialog open in its unopened state.
     */
    private void requestReceive(ViewHolder viewHolder, ActivityPopResp resp, DialogFragment dialogFragment) {
        ReceiveHongbaoReq req = new ReceiveHongbaoReq(resp.getActivity_id(), resp.getType());
        Observable<RealRsp<ActivityReceiveResp>> receiveObs = Speedy.get().appendObservalApi(LiveActivityApi.class)
                .receiveActivity(new Gson().toJson(req));
        disposables.add(receiveObs
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(rsp -> {
                    if (!ImageLoader2.isContextAlive(activity) || rsp == null) {
                        ToastUtils.show(AppContextHolder.getAppContext(), "请求失败，请稍后重试");
                        dialogFragment.dismissAllowingStateLoss();
                        return;
                    }
                    if (!TextUtils.equals(rsp.code, "A0000")
                            || rsp.data == null) {
                        ToastUtils.show(AppContextHolder.getAppContext(), TextUtils.isEmpty(rsp.msg) ? "请求失败，请稍后重试" : rsp.msg);
                        dialogFragment.dismissAllowingStateLoss();
                        return;
                    }

                    // The same dialog is switched to the opened state and filled with the gift
                    // text and image from the reply.
                    viewHolder.findView(R.id.ll_hongbao_unopen).setVisibility(View.GONE);
                    viewHolder.findView(R.id.ll_hongbao_opened).setVisibility(View.VISIBLE);
                    ((TextView) viewHolder.findView(R.id.tv_gift_count)).setText(rsp.data.getText());
                    GlideApp.with(activity).load(rsp.data.getImage_uri())
                            .placeholder(R.drawable.live_hongbao_gift_default)
                            .into((ImageView) viewHolder.findView(R.id.iv_gift_icon));
                    // The use button gets its handler only here, after a successful receive.
                    viewHolder.findView(R.id.btn_use).setOnClickListener(v -> onUseClicked(resp, dialogFragment, v));

                    LiveLogEvent.create().setEventType("stream_activity_drawpop_show").report();
                }, HongbaoPopHelper::showErrorToast));
    }

    /**
     * A null resp, missing room info or room_id of 0 just closes the dialog. Otherwise it logs the
     * room, anchor and show ids, opens the live room deep link, then closes. For example, room_id
     * 123 opens a link ending in "key_room_id=123".
     */
    private void onUseClicked(ActivityPopResp resp, DialogFragment dialogFragment, View v) {
        if (resp == null) {
            dialogFragment.dismissAllowingStateLoss();
            return;
        }
        ActivityPopResp.RoomInfo info = resp.getRoom_info();
        if (info == null || info.getRoom_id() == 0) {
            dialogFragment.dismissAllowingStateLoss();
            return;
        }
        LiveLogEvent.create()
                .setEventType("stream_activity_drawpop_clk")
                .setRoomId(info.getRoom_id())
                .setAuthorId(info.getAnchor_id())
                .setShowId(info.getShow_id())
                .report();
        // 跳转直播间
        LiveIntentUtil.startIntentSafely(activity, "demoapp://www.live.example/live/liveActivity?key_room_id=" + info.getRoom_id());
        dialogFragment.dismissAllowingStateLoss();
    }

    /**
     * Declared with throws Exception so it matches the shape of RxJava's Consumer and can be used
     * as the error method reference in requestReceive.
     */
    private static void showErrorToast(Throwable throwable) throws Exception {
        ToastUtils.show(AppContextHolder.getAppContext(), "请求失败，请稍后重试");
    }

    /**
     * A logged-in user goes straight to requestReceive. Otherwise a login dialog is shown, and
     * only onLoginSuccess continues. Cancel or failure does nothing, so the popup stays in its
     * unopened state.
     */
    private void checkLoginAndReceive(ViewHolder viewHolder, ActivityPopResp resp, DialogFragment dialogFragment) {
        if (UserInfoManager.isLogin(AppContextHolder.getAppContext())) {
            requestReceive(viewHolder, resp, dialogFragment);
        } else {
            LoginManager2.getInstance()
                    .setSource("live")
                    .loginWithDialog(activity, new LoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            requestReceive(viewHolder, resp, dialogFragment);
                        }

                        @Override
                        public void onLoginCancel() {

                        }

                        @Override
                        public void onLoginFail(EMConstant.LoginFailEnum loginFailEnum) {

                        }

                        @Override
                        public void onUserMent() {

                        }

                        @Override
                        public void onUserPrivacy() {

                        }

                        @Override
                        public void onCloseDrawers() {

                        }

                        @Override
                        public void onLogout() {

                        }

                        @Override
                        public void onOauth(String source, String openId) {

                        }
                    })
                    .setTitle("请登录")
                    .show();
        }
    }

}
