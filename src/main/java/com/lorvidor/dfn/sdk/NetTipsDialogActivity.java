package com.lorvidor.dfn.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lorvidor.dfn.sdk.download.apkDownload.ApkDownLoadService;

/**
 * Asks before an ad's APK is downloaded over a mobile network: on yes the download starts with the ad's
 * extras it was given (AdDownloadHelper.putAdExtras); either way the page closes.
 */
public class NetTipsDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage("当前为非WiFi网络，下载将消耗流量，是否继续下载？")
                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getIntent());
                        intent.setClass(NetTipsDialogActivity.this, ApkDownLoadService.class);
                        intent.putExtra("is_ok", "0");
                        startService(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
