/*
 * Checks and requests the microphone permission and logs the outcome. The permission counts as
 * held only when both a flag saved in PrefsStore and the system grant are present, and the flag is
 * written only when a runtime request is granted. Denials are logged, and a permanent denial leads
 * to a dialog that sends the user to the app's system settings page.
 */
package com.zalretor.android.lib.audio.record;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogParams;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.lorvidor.lazymelon.uikit.dialog.AlertDialogHelper;
import com.lorvidor.lazymelon.uikit.dialog.DialogFragment;
import com.lorvidor.lazymelon.uikit.dialog.DialogHelper;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

/**
 * 麦克风权限变更
 */
public class AudioPermissionUtil {

    /**
     * Guide flag values passed to the log; the request flow reports PERMISSION_IS_GUID_NO.
     */
    private static int PERMISSION_IS_GUID_NULL = -1;
    private static int PERMISSION_IS_GUID_YES = 1;
    private static int PERMISSION_IS_GUID_NO = 0;


    /**
     * Returns true if either check fails, so a system grant without the stored flag still counts
     * as missing until requestAudioPermission records a grant.
     */
    public static boolean noAudioPermission(final Context context) {
        return !PrefsStore.isAudioPermissionGranted(context)
                || !AndPermission.hasPermissions(context, Manifest.permission.RECORD_AUDIO);
    }


    public void requestAudioPermission(final Context context) {

        // Results are handled only in the onDenied and onGranted actions; start launches the
        // request.
        AndPermission.with(context).runtime()
                .permission(Manifest.permission.RECORD_AUDIO).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                onPermissionProxy("system_permission_deny", "feed_audio_comment",
                        Manifest.permission.RECORD_AUDIO, PERMISSION_IS_GUID_NO);
                // The settings dialog is shown only when the permission is reported as always
                // denied; an ordinary denial is just logged.
                if (AndPermission.hasAlwaysDeniedPermission(context, Manifest.permission.RECORD_AUDIO)) {
                    showPermissionDialog(context);
                }
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // Saving the flag here is what lets noAudioPermission return false afterwards.
                PrefsStore.setAudioPermissionGranted(context, true);
                onPermissionProxy("system_permission_accept", "feed_audio_comment",
                        Manifest.permission.RECORD_AUDIO, PERMISSION_IS_GUID_NO);
            }
        }).start();
    }


    /**
     * Translates the manifest permission name into the short label used in logs; both storage
     * permissions share the label storage.
     */
    private static void onPermissionProxy(String eventName, String pageRoute, String permissionType, int isGuide) {
        switch (permissionType) {
            case Manifest.permission.RECORD_AUDIO:
                permissionType = "audio_record";
                break;
            case Manifest.permission.CAMERA:
                permissionType = "camera";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionType = "storage";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionType = "sms";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                permissionType = "storage";
                break;
            default:
                permissionType = "";
                break;

        }
        onPermissionLogSender(eventName, pageRoute, permissionType, isGuide);
    }

    private static void onPermissionLogSender(String eventType, String page, String permission, int isGuide) {
        LogParams logParams = new LogParams();
        logParams.setEventType(eventType);
        logParams.setIsGuid(isGuide);
        logParams.setPage(page);
        logParams.setPermission(permission);
        VideoLogEvent event = new VideoLogEvent(logParams, null);
        EventDispatcher.getInstance().send(event);
    }


    /**
     * Catches any exception so a logging failure never reaches the caller.
     */
    private static void onPermissionDialogLogSender(String eventType) {
        try {
            LogParams logParams = new LogParams();
            logParams.setEventType(eventType);
            VideoLogEvent event = new VideoLogEvent(logParams, null);
            EventDispatcher.getInstance().send(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * context must be a FragmentActivity, since the dialog is shown through its support fragment
     * manager; any other context fails with ClassCastException.
     */
    private void showPermissionDialog(final Context context) {
        DialogHelper.createAlert(
                "开启麦克风权限",//title
                AppInfoUtils.getAppName(context) + "-权限中\n开启麦克风 权限",//content
                "",
                "")
                .setAlertListener(new AlertDialogHelper.AlertListener() {
                    @Override
                    public void onConfirmClick(View view, DialogFragment dialog) {
                        // Targets the details page of this package through a package: URI.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                        // Starting the activity only when something resolves the intent avoids
                        // ActivityNotFoundException on devices without that settings screen.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onCancelClick(View view, DialogFragment dialog) {

                    }
                })
                .show(((FragmentActivity) context).getSupportFragmentManager());
    }
}
