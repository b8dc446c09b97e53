package com.zalretor.permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The live module's name for {@link PermissionGroup}.
 */
public class PermissionSet extends PermissionGroup {

    public void setItems(List<PermissionItem> items) {
        setPermissionItems(new ArrayList<>(items));
    }

    public List<PermissionItem> getItems() {
        return getPermissionItems();
    }

    public String[] getPermissions() {
        return getPermissionNames();
    }

    public void update(List<String> denied) {
        updateDeniedPermissions(denied);
    }
}
