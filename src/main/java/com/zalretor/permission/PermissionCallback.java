package com.zalretor.permission;

import java.util.List;

/**
 * What the permission pop-up reports: closed, asked again, and the system's answer.
 */
public interface PermissionCallback {

    void onCancel();

    void onOpen();

    void onFinish();

    void onDeny(List<String> denied);

    void onGuarantee(List<String> granted);
}
