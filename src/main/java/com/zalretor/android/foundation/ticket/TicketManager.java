package com.zalretor.android.foundation.ticket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalretor.android.foundation.Foundation;
import com.zalretor.android.foundation.speedy.Speedy;
import com.zalretor.android.jarvis.api.BaseRsp;
import com.zalretor.android.jarvis.api.TokenApi;
import com.zalretor.android.jarvis.module.TokenData;

/**
 * Keeps the session token the server issued, in the "ticket" preferences. With none kept (a new
 * install, or cleared after the server refused it), fetchToken asks the server for one through
 * Speedy's token API, on the caller's thread.
 */
public final class TicketManager {
    private static final TicketManager INSTANCE = new TicketManager();
    private static final String KEY_TOKEN = "token";

    public static TicketManager get() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Foundation.get().getContext().getSharedPreferences("ticket", Context.MODE_PRIVATE);
    }

    public synchronized Ticket fetchToken() {
        String token = prefs().getString(KEY_TOKEN, null);
        if (TextUtils.isEmpty(token)) {
            token = requestToken();
        }
        return new Ticket(token);
    }

    /** Whether a token is kept; asks the server nothing. */
    public boolean hasToken() {
        return !TextUtils.isEmpty(prefs().getString(KEY_TOKEN, null));
    }

    /** The token the server issues this device, kept; null when the request fails. */
    private String requestToken() {
        try {
            BaseRsp<TokenData> rsp = Speedy.get().appendTokenObservalApi(TokenApi.class)
                    .requestToken(Foundation.get().getUdid()).blockingFirst();
            if ("A0000".equals(rsp.code) && rsp.data != null && !TextUtils.isEmpty(rsp.data.token)) {
                saveToken(rsp.data.token);
                return rsp.data.token;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void saveToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public void clearToken() {
        prefs().edit().remove(KEY_TOKEN).apply();
    }

    public static final class Ticket {
        private final String token;

        Ticket(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
