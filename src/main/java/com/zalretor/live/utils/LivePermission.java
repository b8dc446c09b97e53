/*
 * Requests runtime permissions and reports each outcome as a log event. requestPermissions keeps
 * only the permissions not yet held and grants at once when none remain; otherwise it asks through
 * AndPermission. A grant goes to notifyGranted. A denial goes to showPermissionPop, which logs
 * per-permission results and, for a FragmentActivity, shows an explanation dialog whose buttons
 * fire the grant or reject callbacks. Every log path ends in sendLog, which maps fields into
 * LogParams and dispatches a VideoLogEvent.
 */
package com.zalretor.live.utils;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.lorvidor.lazymelon.log.EventDispatcher;
import com.lorvidor.lazymelon.log.LogParams;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.zalretor.android.jarvis.R;
import com.zalretor.permission.PermissionCallback;
import com.zalretor.permission.PermissionItem;
import com.zalretor.permission.PermissionRequest;
import com.zalretor.permission.PermissionSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LivePermission {

    public static interface GrantCallback {

        public void onGrant();
    }

    public static interface RejectCallback {

        public void onReject();
    }

    /**
     * Lower-case constant names are written into logs as permission labels by logPermission.
     */
    public enum SYSTEM_PERMISSION_SOURCE_ENUM {
        storage, sms , camera, audio_record, location
    }

    public enum PERMISSION_POP_ENUM {
        initial_open,
        open_album,
        take_photo,
        ugc_file_flow,
        video_down_flow, ugc_camera_flow, feed_audio_comment, h5_pic_option, call_phone
    }

    /**
     * A null context or permission array returns without calling either callback. Any exception is
     * printed and swallowed, also with no callback.
     */
    public void requestPermissions(Context act, GrantCallback grantCB, RejectCallback rejectCallback,
            String from, String popTitle, String popDescribed, boolean autoStart, String[] permissions) {
        if (act == null || permissions == null) {
            return;
        }

        try {
            final Context context = act;
            final ArrayList<PermissionItem> list = new ArrayList<PermissionItem>();

            for (String permission : permissions) {
                if (!com.yanzhenjie.permission.AndPermission.hasPermissions(context, permission)) {
                    list.add(new PermissionItem(permission, getDescribeResId(permission)));
                }
            }

            // When every permission is already held, the grant callback runs synchronously and
            // nothing is logged.
            if (list.size() <= 0) {
                if (grantCB != null) {
                    grantCB.onGrant();
                }
                return;
            }

            final PermissionSet permissionSet = new PermissionSet();
            permissionSet.setItems(list);

            com.yanzhenjie.permission.AndPermission.with(context)
                    .runtime()
                    .permission(permissionSet.getPermissions())
                    .onDenied(permission ->
                            showPermissionPop(permissionSet, from, act, popTitle, popDescribed,
                                    grantCB, rejectCallback, autoStart, permission))
                    .onGranted(permission -> notifyGranted(grantCB, from, permission))
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-permission results are reported before the dialog opens. The pop-show event is logged
     * even when the context is not a FragmentActivity and no dialog is shown.
     */
    private void showPermissionPop(PermissionSet permissionSet, String from, Context context,
            String popTitle, String popDescribed, GrantCallback grantCB, RejectCallback rejectCallback,
            boolean autoStart, List permissions) {
        reportResults(permissions, permissionSet, from);
        if (context instanceof FragmentActivity) {
            PermissionRequest.create((FragmentActivity) context)
                    .setTitle(popTitle)
                    .setDescription(popDescribed)
                    .setPermissions(permissionSet.getItems())
                    .request(new PermissionCallback() {
                        @Override
                        public void onCancel() {
                            if (rejectCallback != null) {
                                rejectCallback.onReject();
                            }

                            sendLog("permission_pop_close", from, "", -1);
                        }

                        @Override
                        public void onOpen() {
                            sendLog("permission_pop_enable", from, "", -1);
                        }

                        @Override
                        public void onFinish() {
                            // Closing the dialog counts as a grant only when autoStart is set.
                            if (autoStart && grantCB != null) {
                                grantCB.onGrant();
                            }
                        }

                        @Override
                        public void onDeny(List<String> deny) {
                            if (rejectCallback != null) {
                                rejectCallback.onReject();
                            }

                            // This re-reports the originally denied list passed to
                            // showPermissionPop, not the deny list received here.
                            reportResults(permissions, permissionSet, from);
                        }

                        @Override
                        public void onGuarantee(List<String> guarantee) {
                            if (grantCB != null) {
                                grantCB.onGrant();
                            }

                            // Permissions granted through the dialog are logged with isGuid 1,
                            // whereas a direct system grant in notifyGranted uses 0.
                            Iterator<String> it = guarantee.listIterator();
                            while (it.hasNext()) {
                                logPermission("system_permission_accpet", from, it.next(), 1);
                            }
                        }
                    });
        }

        sendLog("permission_pop_show", from, "", -1);
    }

    private void notifyGranted(GrantCallback grantCB, String from, List permission) {
        if (grantCB != null) {
            grantCB.onGrant();
        }

        Iterator iterator = permission.listIterator();
        while (iterator.hasNext()) {
            logPermission("system_permission_accpet", from, (String) iterator.next(), 0);
        }
    }

    /**
     * Updates the set from the denied names, then logs every item in the set. Level 0 is logged as
     * accept with isGuid -1, level 1 as deny with 0, and any other level as deny with 1. A null or
     * empty list logs nothing.
     */
    public void reportResults(List<String> permissions, PermissionSet permissionSet, String from) {
        if (permissions == null || permissions.size() <= 0) {
            return;
        }

        permissionSet.update(permissions);
        List<PermissionItem> pis = permissionSet.getItems();
        if (pis != null && pis.size() > 0) {
            for (PermissionItem item : pis) {
                String eventType = item.level == 0 ? "system_permission_accpet"
                        : "system_permission_deny";
                String permission = item.permissionName;
                int isGuid = 1;
                if (item.level == 0) {
                    isGuid = -1;
                } else if (item.level == 1) {
                    isGuid = 0;
                }

                logPermission(eventType, from, permission, isGuid);
            }
        }
    }

    /**
     * Both storage permissions share one label, and likewise both location permissions;
     * READ_PHONE_STATE maps to the sms label. Any unlisted permission is sent with an empty label.
     */
    public void logPermission(String eventType, String from, String permission, int isGuid) {
        String permissionStr = "";
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                permissionStr = SYSTEM_PERMISSION_SOURCE_ENUM.storage.toString();
                break;
            case Manifest.permission.CAMERA:
               permissionStr = SYSTEM_PERMISSION_SOURCE_ENUM.camera.toString();
                break;
            case Manifest.permission.READ_PHONE_STATE:
                permissionStr = SYSTEM_PERMISSION_SOURCE_ENUM.sms.toString();
                break;
            case Manifest.permission.RECORD_AUDIO:
                permissionStr = SYSTEM_PERMISSION_SOURCE_ENUM.audio_record.toString();
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                permissionStr = SYSTEM_PERMISSION_SOURCE_ENUM.location.toString();
                break;
            default:
                break;
        }

        sendLog(eventType, from, permissionStr, isGuid);
    }

    /**
     * The caller's from value goes into the log's source field, and the permission label goes into
     * its from field.
     */
    public void sendLog(String eventType, String from, String permission,
            int isGuid) {
        LogParams logParams = new LogParams();
        logParams.setEventType(eventType);
        logParams.setIsGuid(isGuid);
        logParams.setSource(from);
        logParams.setFrom(permission);

        VideoLogEvent event = new VideoLogEvent(logParams, null);
        EventDispatcher.getInstance().dispatch(event);
    }

    public int getDescribeResId(String permission) {
        // Permissions not listed below fall back to the storage description.
        int resId = R.string.live_permission_write_storage_describe;
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                resId = R.string.live_permission_write_storage_describe;
                break;
            case Manifest.permission.CAMERA:
                resId = R.string.live_permission_open_camera_describe;
                break;
            case Manifest.permission.READ_PHONE_STATE:
                resId = R.string.live_permission_read_phone_describe;
                break;
            case Manifest.permission.RECORD_AUDIO:
                resId = R.string.live_permission_open_audio_describe;
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                resId = R.string.live_permission_access_fine_location;
            default:
                break;
        }

        return resId;
    }
}
