package com.lorvidor.lazymelon.util;

import com.zalretor.android.lib.AppManger;

/**
 * The user's session token, as the host app's AppManger callback hands it out.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return AppManger.getInstance().getM().getToken();
    }
}
