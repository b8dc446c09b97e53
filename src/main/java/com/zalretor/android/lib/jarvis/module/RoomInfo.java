/*
 * Holds one UserBean in self and a non-null members list whose initial capacity is six.
 */
package com.zalretor.android.lib.jarvis.module;

import android.support.annotation.NonNull;

import com.zalretor.android.lib.jarvis.api.UserBean;

import java.util.ArrayList;
import java.util.List;

public final class RoomInfo {
    private UserBean self;
    @NonNull private List<UserBean> members = new ArrayList<>(6);
}
