package com.zalretor.permission;

/**
 * One runtime permission shown in the permission pop-up, with the text that says why it is needed.
 * level: 0 granted, 1 denied once, 2 denied again (the user has to be guided to the settings).
 */
public class PermissionItem {

    public String permissionName;
    public int describeRes;
    public int level;

    public PermissionItem(String permissionName, int describeRes) {
        this.permissionName = permissionName;
        this.describeRes = describeRes;
    }
}
