/*
 * Requests Android runtime permissions through the AndPermission library and reports each outcome
 * to analytics. requestPermissions drops permissions already held and calls the allow callback at
 * once if none remain. Otherwise it starts a runtime request: a grant goes to notifyAllowed, and a
 * denial goes to showPermissionPop, which marks the denied items and shows a PermissionRequest
 * dialog with the caller's title and text. Every event ends in sendPermissionLog, passing through
 * logSystemPermission when a permission name must be mapped to a short source name, and the
 * caller's scene string tags all events of one request.
 */
package com.lorvidor.lazymelon.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import com.lorvidor.lazymelon.log.LogParams;
import com.lorvidor.lazymelon.log.VideoLogEvent;
import com.lorvidor.lazymelon.uikit.widget.toast.Toaster;
import com.zalretor.android.jarvis.R;
import com.zalretor.permission.PermissionCallback;
import com.zalretor.permission.PermissionGroup;
import com.zalretor.permission.PermissionItem;
import com.zalretor.permission.PermissionRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionUtil {

    /**
     * Called when nothing is left to request, when the runtime request is granted, when the dialog
     * reports a grant, and from the dialog's onFinish when need_finish_callback is true.
     */
    public interface PermissionAllowCallback {
        void onAllowTodo();
    }

    /**
     * Called only from the dialog, on its denial or its cancel; the direct runtime path never
     * calls it.
     */
    public interface PermissionDenyCallback {
        void onDenyTodo();
    }

    public enum PERMISSION_POP_ENUM {
        initial_open,  //初次打开应用
        open_album,
        take_photo,
        ugc_file_flow,// --&gt;上传 视频统一弹窗  只是发送统一统计
        video_down_flow,// --&gt;  视频下载统一弹窗
        ugc_camera_flow,// --&gt; UGC 录制上传 流程统一弹窗 只是发送统一处理
        feed_audio_comment,// --&gt;  Feed 页麦音频评论
        h5_pic_option,
        call_phone,
    }

    /**
     * Constant names, through toString, become the permission source string that
     * logSystemPermission sends.
     */
    public enum SYSTEM_PERMISSION_SOURCE_ENUM {
        storage,
        sms,   //读取手机号
        camera,
        audio_record,
        location,
    }

    /**
     * Returns without calling either callback when context or permissions is null, while an empty
     * array falls through to the allow callback. Any exception, including one from a null
     * allow_callback, is caught and printed, and after that no callback runs.
     */
    public void requestPermissions(final Context context, final PermissionAllowCallback allow_callback, final PermissionDenyCallback deny_callback, final String permission_pop_scene, String title, String content, final String toast_content, boolean need_finish_callback, String[] permissions) {

        if (null == context) {
            return;
        }

        if (null == permissions) {
            return;
        }

        try {
            // Each item pairs a permission name with the string resource from
            // getPermissionDescribeRes.
            final ArrayList<PermissionItem> permissionItem = new ArrayList<PermissionItem>();
            for (String p : permissions) {
                // Only entries for which hasPermissions(context, p) is false are kept and requested.
                if (!com.yanzhenjie.permission.AndPermission.hasPermissions(context, p)) {
                    permissionItem.add(new PermissionItem(p, getPermissionDescribeRes(p)));
                }
            }

            if (permissionItem.size() <= 0) {//没有权限要求或者全部授权完毕 则直接回调业务层执行接下来逻辑
                allow_callback.onAllowTodo();
                return;
            }
            // 构建- 新的 权限弹窗  混合 导航设置  并带上拒绝权限原因和方法
            final PermissionGroup permission_data = new PermissionGroup();
            permission_data.setPermissionItems(permissionItem);

            // Requests the names held by the group built from the missing items. A denial hands
            // the group and all caller arguments to showPermissionPop, and a grant goes to
            // notifyAllowed.
            com.yanzhenjie.permission.AndPermission.with(context)
                    .runtime()
                    .permission(permission_data.getPermissionNames())
                    .onDenied(deniedPermissions -> {
                        showPermissionPop(permission_data, permission_pop_scene, context, title, content, toast_content, deny_callback, need_finish_callback, allow_callback, deniedPermissions);
                    })
                    .onGranted(grantedPermissions -> {
                        notifyAllowed(allow_callback, permission_pop_scene, grantedPermissions);
                    })
                    .start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPermissionPop(final PermissionGroup permission_data, final String permission_pop_scene, final Context context, final String title, final String content, final String toast_content, final PermissionDenyCallback deny_callback, final boolean need_finish_callback, final PermissionAllowCallback allow_callback, List<String> deniedPermissions) {

        // Marks the denied items in permission_data before the dialog reads its items. onDeny
        // below logs the dialog's own denial list.
        logPermissionResults(deniedPermissions, permission_data, permission_pop_scene);

        // Only a FragmentActivity context gets the dialog; with any other context neither callback
        // runs, though the show event below is still sent.
        if (context instanceof FragmentActivity) {
            PermissionRequest.create((FragmentActivity) context)
                    .setTitle(title)
                    .setDescription(content)
                    .setPermissions(permission_data.getPermissionItems())
                    .request(new PermissionCallback() {
                        @Override
                        public void onDeny(List<String> list) {
                            // Runs the deny callback, then logs the dialog's own denied list,
                            // which updates the group again before its items are logged.
                            deny_callback.onDenyTodo();
                            logPermissionResults(list, permission_data, permission_pop_scene);
                        }

                        @Override
                        public void onGuarantee(List<String> list) {//点击授权的时候  回调
                            allow_callback.onAllowTodo();
                            // Each accepted permission is logged with is_granted 1, which sets
                            // grants made through the dialog apart from direct runtime grants,
                            // which notifyAllowed logs with 0.
                            for (Iterator<String> it = list.listIterator(); it.hasNext(); ) {
                                String now_permission = it.next();
                                logSystemPermission("system_permission_accept", permission_pop_scene, now_permission, 1);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // Shows the caller's toast text, runs the deny callback and logs the
                            // close with -1 and an empty permission source.
                            Toaster.show(context, toast_content);
                            deny_callback.onDenyTodo();
                            sendPermissionLog("permission_pop_close", permission_pop_scene, "", -1);
                        }

                        @Override
                        public void onOpen() {
                            sendPermissionLog("permission_pop_enable", permission_pop_scene, "", -1);
                        }

                        @Override
                        public void onFinish() {
                            // When need_finish_callback is true, the allow callback also runs
                            // here, in addition to any call from onGuarantee.
                            if (need_finish_callback) {
                                allow_callback.onAllowTodo();
                            }
                        }
                    });
        }

        //这里代表  权限弹窗准备出现
        sendPermissionLog("permission_pop_show", permission_pop_scene, "", -1);

    }

    /**
     * Called from the runtime request's grant callback. The allow callback runs before the
     * logging, and each granted name is logged as accepted with is_granted 0.
     */
    private void notifyAllowed(PermissionAllowCallback allow_callback, String permission_pop_scene, List<String> grantedPermissions) {
        allow_callback.onAllowTodo();
        for (Iterator<String> it = grantedPermissions.listIterator(); it.hasNext(); ) {
            String now_permission = it.next();
            logSystemPermission("system_permission_accept", permission_pop_scene, now_permission, 0);
        }
    }

    /**
     * A null list is ignored and an empty list logs nothing. Otherwise the denied names update the
     * group, and every item in it, denied or not, is logged once.
     */
    public void logPermissionResults(List<String> deniedPermissions, final PermissionGroup permission_data, String permission_pop_scene) {

        if (null == deniedPermissions) {
            return;
        }

        if (deniedPermissions.size() > 0) {
            permission_data.updateDeniedPermissions(deniedPermissions);
            ArrayList<PermissionItem> permissionItem = permission_data.getPermissionItems();
            if (null != permissionItem && permissionItem.size() > 0) {

                for (PermissionItem now_item : permissionItem) {

                    String now_event_name = (now_item.level == 0 ? "system_permission_accept" : "system_permission_deny");
                    String now_permission_name = now_item.permissionName;
                    // Level sets both the event and the flag: 0 gives system_permission_accept
                    // with -1, 1 gives system_permission_deny with 0, and any other level, say 2,
                    // gives system_permission_deny with 1.
                    int now_is_guid = (now_item.level == 0 ? -1 : (now_item.level == 1 ? 0 : 1));

                    logSystemPermission(now_event_name, permission_pop_scene, now_permission_name, now_is_guid);
                }
            }
        }
    }

    /**
     * Maps the Android permission constant to a SYSTEM_PERMISSION_SOURCE_ENUM name, so
     * READ_PHONE_STATE is logged as sms. A name with no case, such as CALL_PHONE, is sent with an
     * empty source, and a null name throws NullPointerException from the string switch.
     */
    public void logSystemPermission(String eventname, String fromname, String permissionname, int is_granted) {

        String now_permission_source = "";
        switch (permissionname) {

            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                now_permission_source = SYSTEM_PERMISSION_SOURCE_ENUM.storage.toString();
                break;

            case android.Manifest.permission.RECORD_AUDIO:
                now_permission_source = SYSTEM_PERMISSION_SOURCE_ENUM.audio_record.toString();
                break;

            case android.Manifest.permission.CAMERA:
                now_permission_source = SYSTEM_PERMISSION_SOURCE_ENUM.camera.toString();
                break;

            case android.Manifest.permission.ACCESS_FINE_LOCATION:
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                now_permission_source = SYSTEM_PERMISSION_SOURCE_ENUM.location.toString();
                break;

            case android.Manifest.permission.READ_PHONE_STATE:
                now_permission_source = SYSTEM_PERMISSION_SOURCE_ENUM.sms.toString();
                break;
        }
        sendPermissionLog(eventname, fromname, now_permission_source, is_granted);
    }

    /**
     * Builds one analytics event: is_granted goes into the isGuid field, the scene into source and
     * the permission source into from, and then the event goes to the shared EventLogger.
     */
    public void sendPermissionLog(String eventname, String fromname, String permissionname, int is_granted) {
        LogParams logParams = new LogParams();
        logParams.setEventType(eventname);
        logParams.setIsGuid(is_granted);
        logParams.setSource(fromname);
        logParams.setFrom(permissionname);
        VideoLogEvent logEvent = new VideoLogEvent(logParams, null);
        EventLogger.getInstance().logEvent(logEvent);
    }

    public @StringRes
    int getPermissionDescribeRes(String permission) {

        // Any permission without a case keeps this storage description as the default.
        int des = R.string.permission_write_storage_describe;

        switch (permission) {
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case android.Manifest.permission.READ_EXTERNAL_STORAGE:
                des = R.string.permission_write_storage_describe;
                break;
            case android.Manifest.permission.CAMERA:
                des = R.string.permission_open_camera_describe;
                break;
            case android.Manifest.permission.RECORD_AUDIO:
                des = R.string.permission_open_audio_describe;
                break;
            case android.Manifest.permission.READ_PHONE_STATE:
                des = R.string.permission_read_phone_describe;
                break;
            case android.Manifest.permission.CALL_PHONE:
                des = R.string.permission_call_phone;
                break;
            case android.Manifest.permission.ACCESS_FINE_LOCATION:
            case android.Manifest.permission.ACCESS_COARSE_LOCATION:
                des = R.string.permission_access_fine_location;
                break;
        }

        return des;

    }

}
