package com.zalretor.android.seele.user;

import android.os.Process;

/**
 * User ids of plug-in apps, laid out as Android's: a uid is userId * PER_USER_RANGE + appId.
 */
public final class UserId {

    public static final int PER_USER_RANGE = 100000;

    private UserId() {
    }

    public static int getUserIdFromUid(int uid) {
        return uid / PER_USER_RANGE;
    }

    public static int myUserId() {
        return getUserIdFromUid(Process.myUid());
    }

    /**
     * Maps an id (a shared user id's hash) into the application uid range of the current user.
     */
    public static int toSharedUid(int id) {
        int appId = Process.FIRST_APPLICATION_UID
                + (id & Integer.MAX_VALUE) % (Process.LAST_APPLICATION_UID - Process.FIRST_APPLICATION_UID + 1);
        return myUserId() * PER_USER_RANGE + appId;
    }
}
