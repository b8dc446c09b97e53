/*
 * Shows a full-screen invite popup for a group chat activity built from a GroupInviteMessage, then
 * sends the user to the activity's web page. showDialog checks its inputs, stores the message and
 * builds a SimpleDialog whose view converter calls init. init fills the inviter's avatar and name
 * and wires the close and enter buttons. When the message carries a positive duration, init also
 * starts a one-second countdown that enters automatically at zero. The countdown's Disposable is
 * kept in a field, so closing, entering or starting a new countdown cancels it; close and enter
 * both go through dissmiss, which stops the timer before dismissing.
 */
package com.lorvidor.lazymelon.chatgroup.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.chatgroup.fragment.RoomListFragment;
import com.lorvidor.lazymelon.commonlib.AuthorLayout;
import com.lorvidor.lazymelon.commonlib.DensityUtil;
import com.lorvidor.lazymelon.groupchat.model.GroupInviteMessage;
import com.lorvidor.lazymelon.log.LogReporter;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.OnDismissListener;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.dialog.ViewConverter;
import com.lorvidor.lazymelon.uikit.dialog.ViewHolder;
import com.lorvidor.lazymelon.util.EMConstant;
import com.zalretor.android.jarvis.R;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EnterChatGroupActivityDialog {

    /**
     * Set by showDialog; init reads the message passed to it rather than this field.
     */
    protected GroupInviteMessage info;


    private ImageView close;
    private AuthorLayout authorLayout;
    private TextView username;
    private TextView desc;
    private Button enter;


    private Context context;
    private TextView tick;

    /**
     * Countdown subscription; replaced in onSubscribe and cleared by doDispose.
     */
    private Disposable disposable;


    public EnterChatGroupActivityDialog(Context context) {
        this.context = context;
    }


    /**
     * Returns false and shows nothing when the fragment manager, the message or its invite info is
     * null; otherwise shows the dialog and returns true. The height passed is the screen height
     * run through px2dip. The caller's listener is called from the dialog's own dismiss callback.
     */
    public boolean showDialog(FragmentManager fragmentManager, GroupInviteMessage chatCampaign,
            OnDismissListener dismissListener) {
        if (fragmentManager == null || chatCampaign == null || chatCampaign.getInviteInfo() == null) {
            return false;
        }
        info = chatCampaign;
        SimpleDialog.newInstance().setLayoutRes(
            R.layout.view_chat_group_recommend)
                .setViewConverter(new ViewConverter() {
                    @Override
                    protected void convertView(final ViewHolder holder, final DialogFragment dialog) {
                        init(holder, dialog, chatCampaign);
                    }
                })
                .setAnimStyle(R.style.EnterExitAnimation).setHeight(
                        DensityUtil.px2dip(context, DensityUtil.getScreenHeight(context))).setDimAmount(0.3f)
                .showDialog(fragmentManager).setDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissListener.onDismiss();
                    }
                });
        return true;
    }

    private void init(ViewHolder holder, final DialogFragment dialog, final GroupInviteMessage chatCampaign) {
        authorLayout = (AuthorLayout) holder.findView(R.id.iv_head_view);
        username = (TextView) holder.findView(R.id.tv_username);
        desc = (TextView) holder.findView(R.id.tv_chat_group_desc);
        enter = (Button) holder.findView(R.id.bt_chat_group_enter_activity);

        tick = (TextView) holder.findView(R.id.bt_chat_group_tick);
        close = (ImageView) holder.findView(R.id.xgroup_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss(dialog);
            }
        });

        authorLayout
                .loadImage(context, chatCampaign.getInviteInfo().getUserIcon(), R.drawable.v8_author_avatar_default);
        username.setText(chatCampaign.getInviteInfo().getNickName());

        // One map is shared by the click, auto-enter and show reports, so all three carry the same
        // group id and inviter uid.
        final Map param = new HashMap<>();
        param.put("group_id", chatCampaign.getGroupId());
        param.put("to_uid", chatCampaign.getInviteInfo().getUid());

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentToCampaignActivity(chatCampaign, dialog);
                LogReporter.getInstance().reportEvent(MainApplication.getInstance(),
                        "july_invitematch_homepage_show", "clk", param);
            }
        });

        // Countdown example: with duration 3, intervalRange emits 0 through 3 one second apart
        // after a one-second delay. The label shows 3, 2, 1 and then 0 seconds, and onComplete
        // then enters on its own. A duration of zero or below hides the label and never
        // auto-enters.
        if (chatCampaign.getDuration() > 0) {
            // 每秒倒数一次，结束后自动进入
            Observable.intervalRange(0, chatCampaign.getDuration() + 1, 1, 1,
                    TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Cancels any earlier countdown so that only one timer updates the label.
                        doDispose();
                        disposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        tick.setText(chatCampaign.getDuration() - value + "秒后进入");
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Takes the same path as the enter button but is reported with "auto"
                        // instead of "clk".
                        intentToCampaignActivity(chatCampaign, dialog);
                        LogReporter.getInstance().reportEvent(MainApplication.getInstance(),
                                "july_invitematch_homepage_show", "auto", param);
                    }
                });
        } else {
            tick.setVisibility(View.GONE);
        }
        // Reported on every view conversion, whether or not a countdown runs.
        LogReporter.getInstance().reportEvent(MainApplication.getInstance(), "july_invitematch_new_show", "",
                param);
    }

    /**
     * Always dismisses first. The web page opens through RoomListFragment only when the message
     * has a non-empty H5 URL, which is passed in the bundle under the key "url".
     */
    private void intentToCampaignActivity(GroupInviteMessage info, DialogFragment dialog) {
        dissmiss(dialog);
        if (info != null && !TextUtils.isEmpty(info.getH5Url())) {
            Bundle bundle = new Bundle();
            bundle.putString("url", info.getH5Url());
            RoomListFragment.start(EMConstant.GroupChatSource.pop, bundle);
        }
    }

    private void dissmiss(DialogFragment dialog) {
        doDispose();
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Does nothing when there is no live subscription. The field is nulled after disposing, so
     * repeated calls return early.
     */
    public void doDispose() {
        if (disposable == null || disposable.isDisposed()) {
            return;
        }
        disposable.dispose();
        disposable = null;
    }
}
