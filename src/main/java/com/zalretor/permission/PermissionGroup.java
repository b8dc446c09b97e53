package com.zalretor.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The permissions of one request, with each one's state after the system's answer.
 */
public class PermissionGroup {

    private ArrayList<PermissionItem> permissionItems = new ArrayList<>();

    public void setPermissionItems(ArrayList<PermissionItem> items) {
        permissionItems = items;
    }

    public ArrayList<PermissionItem> getPermissionItems() {
        return permissionItems;
    }

    public String[] getPermissionNames() {
        String[] names = new String[permissionItems.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = permissionItems.get(i).permissionName;
        }
        return names;
    }

    /** A listed permission goes one level up (to 2 at most), the others count as granted. */
    public void updateDeniedPermissions(List<String> denied) {
        for (PermissionItem item : permissionItems) {
            item.level = denied.contains(item.permissionName) ? Math.min(item.level + 1, 2) : 0;
        }
    }
}
