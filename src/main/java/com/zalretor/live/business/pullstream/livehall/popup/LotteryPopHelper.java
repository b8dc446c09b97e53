/*
 * Shows a lottery popup in a live hall activity. fetchLottery asks the server for a popup and,
 * when the reply names a room, shows a dialog that plays a Lottie coin animation and a frame
 * animation. Its send gift button deep-links into that room with the gift panel flag. Requests go
 * into a CompositeDisposable that the application lifecycle callback disposes when the given
 * activity is destroyed. release clears the activity so a reply that arrives later shows nothing.
 */
package com.zalretor.live.business.pullstream.livehall.popup;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.live.log.base.LiveLogEvent;
import com.zalretor.live.network.api.LiveActivityApi;
import com.zalretor.live.network.entity.LotteryResp;
import com.zalretor.live.utils.LiveIntentUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class LotteryPopHelper {

    private FragmentActivity activity;
    private CompositeDisposable disposables;

    public LotteryPopHelper(FragmentActivity activity) {
        this.activity = activity;
        this.disposables = new CompositeDisposable();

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
            public void onActivityDestroyed(Activity destroyedActivity) {
                // Only the activity passed to the constructor counts. Other activities being
                // destroyed are ignored because the callback is registered on the whole
                // application.
                if (LotteryPopHelper.this.activity == destroyedActivity) {
                    disposables.dispose();
                    AppManger.getInstance().getApp().unregisterActivityLifecycleCallbacks(this);
                }
            }
        });
    }

    public void fetchLottery() {
        Observable<RealRsp<LotteryResp>> obs = Speedy.get().appendObservalApi(LiveActivityApi.class)
                .getActivityPopV2("{}");
        // Network work is subscribed on io and the reply is handled on the main thread. Errors are
        // swallowed, so a failed request simply shows no popup.
        disposables.add(obs
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(rsp -> handleLotteryResponse(rsp), throwable -> { }));
    }

    private void handleLotteryResponse(RealRsp<LotteryResp> rsp) throws Exception {
        // A room_id of 0 counts as nothing to show, since the send gift link needs a room.
        if (rsp == null || rsp.data == null || rsp.data.getRoom_id() == 0) {
            return;
        }

        showLotteryDialog(rsp.data);
    }

    private void showLotteryDialog(LotteryResp lotteryResp) {
        // Set to null by release; a reply that arrives after release returns here without building
        // a dialog.
        if (activity == null) {
            return;
        }

        ViewConverter lotteryConverter = new ViewConverter() {
            @Override
            protected void convertView(ViewHolder viewHolder, DialogFragment dialogFragment) {
                // dynamic
                LottieAnimationView anim = viewHolder.findView(R.id.anim);
                // Lottie's setAnimation(String) loads the named JSON file from the app's assets.
                anim.setAnimation("ani_livingroom_coin.json");
                anim.playAnimation();

                // send gift
                viewHolder.findView(R.id.btn_send_gift).setOnClickListener(v -> sendGift(lotteryResp, dialogFragment, v));

                // close
                viewHolder.findView(R.id.close).setOnClickListener(v -> onCloseClicked(dialogFragment, v));

                // anim
                ImageView topAnim = viewHolder.findView(R.id.iv_top_anim);
                // Assumes the iv_top_anim background in live_lottery_pop is an AnimationDrawable.
                // Any other drawable throws ClassCastException while the view is being bound.
                AnimationDrawable animationDrawable = (AnimationDrawable) topAnim.getBackground();
                animationDrawable.start();
                // Stops the frame animation when the dialog is dismissed, so it does not keep
                // running after the view is gone.
                dialogFragment.setDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        animationDrawable.stop();
                    }
                });
            }

            private void sendGift(LotteryResp lotteryResp, DialogFragment dialogFragment, View v) {
                // For example, room_id 88 opens a link with
                // key_room_id=88&key_show_gift=true&source=sent_lotte.
                LiveIntentUtil.startIntentSafely(activity, "demoapp://www.live.example/live/liveActivity?key_room_id=" + lotteryResp.getRoom_id()
                + "&key_show_gift=true&source=sent_lotte");
                dialogFragment.dismissAllowingStateLoss();
                LiveLogEvent.create().setEventType("stream_sent_lotte_clk").report();
            }

            private void onCloseClicked(DialogFragment dialogFragment, View v) {
                dialogFragment.dismissAllowingStateLoss();
                LiveLogEvent.create().setEventType("stream_sent_lotte_close").report();
            }
        };

        SimpleDialog.newInstance().setLayoutRes(R.layout.live_lottery_pop)
                .setViewConverter(lotteryConverter)
                .setOutCancel(false)
                .setDimAmount(0.3f)
                .showDialog(activity.getSupportFragmentManager());

        LiveLogEvent.create().setEventType("stream_sent_lotte_show").report();
    }

    /**
     * Only clears the activity reference. Pending requests stay in disposables until the destroy
     * callback disposes them.
     */
    public void release()
    {
        this.activity = null;
    }


}
