/*
 * Runs a two-step red packet flow: an award dialog with the campaign name, then an open dialog
 * with the amount, from which the packet is claimed. showDialog starts the flow, and tapping the
 * award content swaps to the open dialog. Tapping the amount claims the packet, after a login if
 * needed. The dismiss handlers of both dialogs share resultHandled: a dialog closed while it is
 * unset posts a FlowerStatusEvent with code 1 and the campaign info. Each dialog close also
 * reports an ON_RESUME lifecycle state and disposes requests.
 */
package com.lorvidor.lazymelon.utilView;

import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.lorvidor.lazymelon.event.RedPacketReceivedEvent;
import com.lorvidor.lazymelon.log.EventReporter;
import com.lorvidor.lazymelon.network.user.ReceiveRedPacketResp;
import com.lorvidor.lazymelon.pip.api.ChatRoomApi;
import com.lorvidor.lazymelon.ui.feed.LifecycleHelper;
import com.lorvidor.lazymelon.uikit.app.DisposableManager;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.uikit.widget.ToastUtils;
import com.lorvidor.lazymelon.user.growth.event.FlowerStatusEvent;
import com.lorvidor.lazymelon.user.growth.response.ActivityState;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.login.LoginManager2;
import com.zalretor.login.base.LoginKey;
import com.zalretor.login.listener.LoginListener;

public class RedPacketAwardController {
    private FragmentActivity activity;
    private ActivityState.CampaignInfo awardInfo;
    private SimpleDialog awardDialog;
    private SimpleDialog openDialog;
    private DisposableManager requestDisposer = new DisposableManager();
    /**
     * True when the last close came from moving on to the open dialog or from a claim result; the
     * close handlers read it to decide whether to post the code-1 event.
     */
    private boolean resultHandled;

    public RedPacketAwardController(FragmentActivity activity, ActivityState.CampaignInfo info) {
        this.activity = activity;
        awardInfo = info;

        awardDialog = SimpleDialog.newInstance().setLayoutRes(R.layout.dialog_new_award);
        awardDialog.setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        holder.findView(R.id.iv_award_close).setOnClickListener(
                                v -> closeAward(fragment, v));
                        holder.findView(R.id.tv_award_content).setOnClickListener(
                                v -> onContentClick(fragment, v));
                        ((TextView) holder.findView(R.id.tv_award_content)).setText(
                                info.getName());
                    }

                    private void closeAward(DialogFragment fragment, View v) {
                        fragment.dismissAllowingStateLoss();
                    }

                    private void onContentClick(DialogFragment fragment, View v) {
                        EventReporter.reportRedPacketClick();
                        // Marked before dismissing, so onAwardClosed treats this close as handled
                        // and skips the code-1 event.
                        resultHandled = true;
                        fragment.dismissAllowingStateLoss();
                        showOpenDialog();
                    }
                }).setShowBottom(false).setDismissListener(
                () -> onAwardClosed(info)).setOutCancel(false).setDimAmount(0.3f);
    }

    private void onAwardClosed(ActivityState.CampaignInfo info) {
        awardDialog.markDismissed();
        notifyDialogShown();

        // The flag is cleared here, so a later close of the open dialog without a claim still
        // posts the code-1 event.
        if (!resultHandled) {
            //提示结束
            org.greenrobot.eventbus.EventBus.getDefault().post(new FlowerStatusEvent(1, info));
        } else {
            //结果已被处理过
            resultHandled = false;
        }
    }

    private void receiveRedPacket() {
        // The claim runs on the io scheduler, is delivered on the main thread and is mapped to its
        // ReceiveRedPacketResp data. The subscription is kept in requestDisposer, which
        // notifyDialogShown disposes when a dialog closes.
        requestDisposer.add(
                Speedy.get().appendObservalApi(ChatRoomApi.class).receiveRedPacket("{}")
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(
                        RedPacketAwardController::parseRedPacket)
                        .subscribe((io.reactivex.functions.Consumer<ReceiveRedPacketResp>) resp -> handleReceiveResult(resp),
                                (io.reactivex.functions.Consumer<Throwable>) error -> handleReceiveError(error)));
    }

    private static ReceiveRedPacketResp parseRedPacket(
            RealRsp rsp) throws Exception {
        return (ReceiveRedPacketResp) rsp.data;
    }

    private void handleReceiveResult(
            ReceiveRedPacketResp resp) throws Exception {
        // Marked before dismissing the open dialog, so onOpenDialogClosed skips the code-1 event.
        resultHandled = true;
        openDialog.dismissAllowingStateLoss();
        // A successful claim opens the user module's main page and posts a sticky
        // RedPacketReceivedEvent. An unsuccessful claim by an old user only shows a toast. The
        // code-2 event with the flower count is posted in either case.
        if (resp.isIs_receive_success()) {
            com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/act/main").withString("moduleName", "user").navigation();
            EventReporter.reportRedPacketMyCoin();

            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new RedPacketReceivedEvent());
        } else if (resp.isIs_old_user()) {
            ToastUtils.show(activity, "您是老用户，可在声斗士内收获鲜花领红包~");
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new FlowerStatusEvent(2, resp.getFlower_num()));
    }

    private void handleReceiveError(Throwable error) throws Exception {
        // On error only a toast is shown; the open dialog stays up, so the amount can be tapped
        // again.
        showErrorToast();
    }

    private void showErrorToast() {
        ToastUtils.show(activity, "呀，出错了，请重试～");
    }

    private void showOpenDialog() {
        openDialog = SimpleDialog.newInstance().setLayoutRes(R.layout.dialog_new_award_open);
        openDialog.setViewConverter(
                new ViewConverter() {
                    @Override
                    protected void convertView(ViewHolder holder, DialogFragment fragment) {
                        holder.findView(R.id.iv_new_award_close).setOnClickListener(
                                v -> onCloseClick(fragment, v));
                        ((TextView) holder.findView(R.id.tv_new_award_amount)).setText(
                                awardInfo.getContent());
                        holder.findView(R.id.cl_new_award_amount).setOnClickListener(
                                v -> onAmountClick(v));
                    }

                    private void onCloseClick(DialogFragment fragment, View v) {
                        fragment.dismissAllowingStateLoss();
                        EventReporter.reportRedPacketQuit();
                    }

                    private void onAmountClick(View v) {
                        // A logged-out user goes through login first, and the claim starts from
                        // onLoginSuccess.
                        if (!UserInfoManager.isLogin(activity)) {
                            LoginManager2.getInstance().login((LoginListener) new LoginKey() {
                                @Override
                                public void onLoginSuccess() {
                                    receiveRedPacket();
                                }
                            });
                        } else {
                            receiveRedPacket();
                        }
                    }
                }).setShowBottom(false).setWidth(282).setHeight(398).setDismissListener(
                () -> onOpenDialogClosed()).setOutCancel(false).setDimAmount(0.3f).showDialog(
                activity.getSupportFragmentManager());
    }

    private void onOpenDialogClosed() {
        openDialog.markDismissed();

        notifyDialogShown();

        if (!resultHandled) {
            //提示结束
            org.greenrobot.eventbus.EventBus.getDefault().post(new FlowerStatusEvent(1, awardInfo));
        }
    }

    /**
     * Called from both dismiss handlers. It reports ON_RESUME to the fragment manager under the
     * dialog_show tag and disposes the requests held in requestDisposer.
     */
    private void notifyDialogShown() {
        LifecycleHelper.notifyLifecycleState(activity.getSupportFragmentManager(),
                Lifecycle.Event.ON_RESUME, "dialog_show");
        disposeRequests();
    }

    /**
     * Shows only the award dialog; the open dialog is built later, when the award content is
     * tapped.
     */
    public void showDialog() {
        awardDialog.showDialog(activity.getSupportFragmentManager());
        EventReporter.reportRedPacketShow();
    }

    private void disposeRequests() {
        requestDisposer.dispose();
    }
}
