/*
 * Lets the user start a report against another user and turn a ban on that user on or off, with
 * each change driven by a server call. onCreate reads the target id, then initView wires the back
 * button, the report row and the ban switch, and initSwitch loads the switch's starting state from
 * checkBanned. Each network callback returns early once the activity is finishing, so no view is
 * touched after it closes. The switch never toggles itself: its checked state changes only through
 * setChecked in server callbacks, and mLoadingDialog doubles as an in-flight flag for ban
 * requests.
 */
package com.lorvidor.lazymelon.chat.private_chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.UserReportActivity;
import com.lorvidor.lazymelon.chat.pojo.BannedMsg;
import com.lorvidor.lazymelon.network.report.ReportCateGoryReq;
import com.lorvidor.lazymelon.network.report.ReportPrivateReq;
import com.lorvidor.lazymelon.uikit.app.BaseActivity;
import com.lorvidor.lazymelon.uikit.dialog.LoadingDialog;
import com.lorvidor.lazymelon.uikit.dialog.SimpleDialog;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.foundation.speedy.okhttp.BaseRsp;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.ReportItemData;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManageReportActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult when the report screen is opened.
     */
    static int REPORT = 1;
    /**
     * Non-null only while a ban or unban request is in flight; the touch handler drops taps until
     * a callback dismisses it and sets it back to null.
     */
    SimpleDialog mLoadingDialog;
    SwitchCompat mSwitchCompat;
    String toUserId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_report);
        setStatusBarTransparent(true);
        // Must hold a numeric string: Long.valueOf throws NumberFormatException for null or
        // non-numeric text, and initView reaches initSwitch, which calls it, straight away.
        toUserId = getIntent().getStringExtra("t_uid");
        initView();
    }

    void initView() {
        final ManageReportActivity activity = this;
        findViewById(R.id.iv_back).setOnClickListener(v -> activity.finish());
        // Report categories of type 2 are fetched first; the report screen opens only when the
        // server returns at least one category.
        findViewById(R.id.rl_report).setOnClickListener(v -> {
            String content = new Gson()
                    .toJson(new ReportCateGoryReq(2));
            Call<BaseRsp> call = MainApplication.getInstance().getPipClient().getApi().getReportCategory(content);
            RspCall<RealRsp<ReportItemData[]>> rspCall = new RspCall<RealRsp<ReportItemData[]>>(ReportItemData[].class) {
                @Override
                public void onReturn(RealRsp<ReportItemData[]> realRsp) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    ReportItemData[] datas = realRsp.data;
                    // A null array becomes an empty list, so a missing payload is handled like no
                    // categories: nothing opens and no message is shown. The ArrayList copy is
                    // what is put as a parcelable array list below.
                    List<ReportItemData> categories = datas == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(datas));
                    if (categories.size() > 0) {
                        Intent intent = new Intent(activity, UserReportActivity.class);
                        Bundle bundle = new Bundle();
                        // vid carries the target user id as a long, and type 2 matches the
                        // category request above.
                        bundle.putLong("vid", Long.valueOf(toUserId));
                        bundle.putInt("type", 2);
                        bundle.putParcelableArrayList("category", (ArrayList<? extends Parcelable>) categories);
                        intent.putExtras(bundle);
                        activity.startActivityForResult(intent, REPORT);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    Toaster.show(activity, AppManger.getInstance().getApp().getString(R.string.net_error));
                }
            };
            MainApplication.getInstance().getPipClient().enqueue(call, rspCall);
        });
        mSwitchCompat = findViewById(R.id.switch_ban);
        initSwitch();
        // Returning true for every event consumes the whole gesture, which keeps SwitchCompat from
        // flipping itself; the visible state is set only from the server result.
        mSwitchCompat.setOnTouchListener((v, event) -> {
            // Only a release inside the switch sends a request.
            if (event.getActionMasked() != MotionEvent.ACTION_UP
                    || event.getX() < 0 || event.getX() > v.getWidth()
                    || event.getY() < 0 || event.getY() > v.getHeight()) {
                return true;
            }
            if (mLoadingDialog != null) {
                return true;
            }
            // The dialog is non-cancelable and is stored so that a second release during the
            // request is dropped by the check above.
            mLoadingDialog = LoadingDialog.showWithCancelable(activity.getSupportFragmentManager(), false);
            String content = new Gson()
                    .toJson(new ReportPrivateReq(Long.valueOf(toUserId)));
            // The state at tap time picks the call: checked means banned now, so an unban is sent;
            // unchecked sends a ban. The same captured value is flipped on success, e.g. a tap
            // while checked ends unchecked once cancelBanUser succeeds.
            final boolean checked = mSwitchCompat.isChecked();
            Call<BaseRsp> call = null;
            if (checked) {
                call = MainApplication.getInstance().getPipClient().getApi().cancelBanUser(content);
            } else {
                call = MainApplication.getInstance().getPipClient().getApi().banUser(content);
            }
            RspCall<RealRsp<Object>> rspCall = new RspCall<RealRsp<Object>>(Object.class) {
                @Override
                public void onReturn(RealRsp<Object> realRsp) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    mSwitchCompat.setChecked(!checked);
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On error the switch keeps its old state; only the toast and the dialog
                    // cleanup happen.
                    if (activity.isFinishing()) {
                        return;
                    }
                    Toaster.show(activity, getString(R.string.net_error));
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                }
            };
            MainApplication.getInstance().getPipClient().enqueue(call, rspCall);
            return true;
        });
    }

    private void initSwitch() {
        String content = new Gson()
                .toJson(new ReportPrivateReq(Long.valueOf(toUserId)));
        Call<BaseRsp> call = MainApplication.getInstance().getPipClient().getApi().checkBanned(content);
        RspCall<RealRsp<BannedMsg>> rspCall = new RspCall<RealRsp<BannedMsg>>(BannedMsg.class) {
            @Override
            public void onReturn(RealRsp<BannedMsg> realRsp) {
                if (isFinishing()) {
                    return;
                }
                BannedMsg bannedMsg = realRsp.data;
                // Only is_banned equal to 1 counts as banned; any other value, a null payload, or
                // a failed request (onError below) leaves the switch unchecked.
                if (bannedMsg != null && bannedMsg.getIs_banned() == 1) {
                    mSwitchCompat.setChecked(true);
                } else {
                    mSwitchCompat.setChecked(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isFinishing()) {
                    return;
                }
                mSwitchCompat.setChecked(false);
            }
        };
        MainApplication.getInstance().getPipClient().enqueue(call, rspCall);
    }
}
