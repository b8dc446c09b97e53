package com.zalretor.permission;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.yanzhenjie.permission.AndPermission;
import com.zalretor.android.jarvis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission pop-up: says why each permission is needed; "open" asks the system again (or opens the
 * app's settings for a permission denied twice), "cancel" closes it.
 */
public class PermissionRequest {

    private final FragmentActivity activity;
    private String title;
    private String description;
    private List<PermissionItem> permissions = new ArrayList<>();

    private PermissionRequest(FragmentActivity activity) {
        this.activity = activity;
    }

    public static PermissionRequest create(FragmentActivity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public PermissionRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public PermissionRequest setPermissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(final PermissionCallback callback) {
        StringBuilder message = new StringBuilder(description == null ? "" : description);
        final List<String> names = new ArrayList<>();
        boolean toSettings = false;
        for (PermissionItem item : permissions) {
            if (item.level == 0) {
                continue;
            }
            names.add(item.permissionName);
            toSettings |= item.level >= 2;
            message.append('\n').append(activity.getString(item.describeRes));
        }
        final boolean openSettings = toSettings;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message.toString().trim())
                .setCancelable(false)
                .setNegativeButton(R.string.permission_request_cancel, (d, w) -> callback.onCancel())
                .setPositiveButton(R.string.permission_request_open, (d, w) -> {
                    callback.onOpen();
                    if (openSettings) {
                        AndPermission.with(activity).runtime().setting().start();
                        callback.onFinish();
                        return;
                    }
                    AndPermission.with(activity).runtime()
                            .permission(names.toArray(new String[0]))
                            .onGranted(granted -> {
                                callback.onGuarantee(granted);
                                callback.onFinish();
                            })
                            .onDenied(denied -> {
                                callback.onDeny(denied);
                                callback.onFinish();
                            })
                            .start();
                })
                .show();
    }
}
