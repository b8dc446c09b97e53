package com.zalretor.comment.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.zalretor.android.foundation.speedy.okhttp.RealRsp;
import com.zalretor.android.foundation.speedy.okhttp.RspCall;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.ReportItemData;
import com.zalretor.android.lib.pip.Pip;
import com.zalretor.android.lib.pip.req.report.ReportCateGoryReq;

import java.util.Arrays;

/**
 * A "report" button over a long-pressed comment: tapped, it fetches the report reasons of the
 * comment's kind (type) and opens the report page for the comment, from source.
 */
public class ReportPopWindow extends PopupWindow {
    private final Activity activity;

    public ReportPopWindow(Activity activity) {
        super(View.inflate(activity, R.layout.popwindow_report, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void showWindow(View anchor, final long commentId, final int type, final int source) {
        getContentView().findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                report(commentId, type, source);
            }
        });
        showAsDropDown(anchor, 0, -anchor.getHeight() * 2, Gravity.START);
    }

    private void report(final long commentId, int type, final int source) {
        Pip pip = new Pip(AppManger.getInstance().getApp());
        pip.asyncR(pip.getApiReq().queryReportCategory(new Gson().toJson(new ReportCateGoryReq(type))),
                new RspCall<RealRsp<ReportItemData[]>>(ReportItemData[].class) {
                    @Override
                    public void onReturn(RealRsp<ReportItemData[]> rsp) {
                        if (rsp != null && rsp.data != null && rsp.data.length > 0 && !activity.isFinishing()
                                && AppManger.getInstance().getN() != null) {
                            AppManger.getInstance().getN().gotoReport(Arrays.asList(rsp.data), commentId, source, activity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }
}
