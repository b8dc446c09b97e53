package com.zalretor.android.foundation.ticket;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalretor.android.foundation.Foundation;

/**
 * Keeps the session token the server issued, in the "ticket" preferences.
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

    public Ticket fetchToken() {
        return new Ticket(prefs().getString(KEY_TOKEN, null));
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(fetchToken().getToken());
    }

    public void saveToken(String token) {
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
