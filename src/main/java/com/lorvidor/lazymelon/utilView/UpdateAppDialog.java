/*
 * Shows an available update from a CheckLatestRsp, with its update time and notes, and starts an
 * ApkDownloadTask on confirm. On Android 8.0 and later, installing needs the unknown-app-sources
 * permission. Without it, confirm opens that settings page with request code 100, and
 * handleActivityResult starts the download once the permission is granted. The installing flag
 * marks dismissals whose outcome is already handled, so onDismiss calls the callback only for
 * plain dismissals. A forced update hides the cancel button.
 */
package com.lorvidor.lazymelon.utilView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lorvidor.lazymelon.UserSettingActivity;
import com.lorvidor.lazymelon.update.ApkDownloadTask;
import com.lorvidor.lazymelon.network.app.CheckLatestRsp;
import com.lorvidor.lazymelon.param.log.UpdateEvent;
import com.lorvidor.lazymelon.param.log.UpdateNotice;
import com.lorvidor.lazymelon.ui.main.FourFeedActivity;
import com.lorvidor.lazymelon.util.EMConstant;
import com.lorvidor.lazymelon.util.EventLogger;
import com.zalretor.android.jarvis.R;

public class UpdateAppDialog extends BaseDialog implements DialogInterface.OnDismissListener {
    
    private TextView  updateTimeView;
    private TextView  contentView;
    private UpdateCallback callback;
    private ApkDownloadTask apkDownloadTask;
    /**
     * Set before each dismissal that starts a download or has already called the callback. It is
     * never cleared, so after that onDismiss never calls the callback.
     */
    private boolean installing;
    private Context context;
    private CheckLatestRsp updateInfo;
    
    public UpdateAppDialog(Context context, CheckLatestRsp info) {
        this(context, info, null);
    }
    
    public UpdateAppDialog(Context context, CheckLatestRsp info, UpdateCallback callback) {
        super(context, true);
        this.context = context;
        this.updateInfo = info;
        this.callback = callback;
        // The notice event is logged on construction, even if the dialog is never shown.
        EventLogger.getInstance().logEvent(new UpdateNotice());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    
    private void initViews() {
        setWindowTransparent();
        setWindowAnimations(R.style.AntiAddiction_Dialog);
        View root = getRootView();
        updateTimeView = (TextView) root.findViewById(R.id.version_new_update_time);
        String updateStr = "更新时间：" + updateInfo.getUpdateTimeStr();
        updateTimeView.setText(updateStr);
        
        contentView = (TextView) root.findViewById(R.id.version_new_content);
        contentView.setText(updateInfo.getDocument());
        setOnDismissListener(this);
        
        // cancelView is null-checked before hiding; with it hidden, a forced update offers only
        // confirm.
        if(updateInfo.isForceUpdate()){
            if(cancelView != null){
                cancelView.setVisibility(View.GONE);
            }
        }
    }
    
    public void startDownload(){
        // The task is given this dialog. installing is set before dismiss so that onDismiss does
        // not report the close as a plain dismissal.
        apkDownloadTask = new ApkDownloadTask(context, updateInfo, this);
        installing = true;
        dismiss();
    }
    
    @Override
    protected void confirmClick() {
        EventLogger.getInstance().logEvent(new UpdateEvent(EMConstant.UpdateEventSource.Confirm));
        // canRequestPackageInstalls exists only from Android 8.0, so older versions go straight to
        // the download branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          //8.0安装未知应用
            if(context.getPackageManager().canRequestPackageInstalls()){
                apkDownloadTask = new ApkDownloadTask(context, updateInfo, this);
                installing = true;
                dismiss();
            }else{
                Uri packageURI = Uri.parse("package:" + context.getPackageName());
                Intent intent =  new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageURI);
                // Only these two activities can launch the settings page for a result. From any
                // other context nothing is launched, and the dialog stays open with no download.
                if(context instanceof FourFeedActivity){
                    ((FourFeedActivity)context).startActivityForResult(intent, 100);
                }else if(context instanceof UserSettingActivity){
                    ((UserSettingActivity)context).startActivityForResult(intent, 100);
                }

            }
        }else{
            apkDownloadTask = new ApkDownloadTask(context, updateInfo, this);
            installing = true;
            dismiss();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // For a non-forced update the callback is called here, and installing is set so that
        // onDismiss skips it. A forced update gets no callback from the back key.
        if(!updateInfo.isForceUpdate()){
            installing = true;
            if (callback != null) {
                callback.onDismissed();
            }
        }
    }

    @Override
    protected void cancelClick() {
        EventLogger.getInstance().logEvent(new UpdateEvent(EMConstant.UpdateEventSource.Cancel));
        // installing is set before dismiss so onDismiss skips the callback, which is then called
        // exactly once here.
        installing = true;
        dismiss();
        if (callback != null) {
            callback.onDismissed();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.view_dialog_update_app;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports only dismissals that confirm, cancel and back have not already handled, for
        // example a close from code.
        if (!installing && callback != null) {
            callback.onDismissed();
        }
    }
    
    public interface UpdateCallback {
        void onDismissed();
    }

    /**
     * Back from the "install unknown apps" settings page (request 100): the download starts once
     * the permission is granted; otherwise the dialog stays for another try.
     */
    public void handleActivityResult() {
        // Below 8.0 no permission check is needed, so the result always starts the download.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls()) {
            startDownload();
        }
    }
}
