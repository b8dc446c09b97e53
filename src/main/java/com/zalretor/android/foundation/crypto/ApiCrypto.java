package com.zalretor.android.foundation.crypto;

import com.lorvidor.lazymelon.commonlib.AesCipher;
import com.zalretor.android.foundation.ticket.TicketManager;
import com.zalretor.android.foundation.Foundation;

/**
 * Decrypts an encrypted answer: AES/CBC hex, keyed by the first 32 characters of the session token
 * with the first 16 of the device id as IV, the same scheme the app encrypts its uploads with.
 */
public final class ApiCrypto {
    private static final ApiCrypto INSTANCE = new ApiCrypto();

    public static ApiCrypto get() {
        return INSTANCE;
    }

    public String decrypt(String data) {
        String token = TicketManager.get().fetchToken().getToken();
        String udid = Foundation.get().getUdid();
        return AesCipher.decrypt(token.substring(0, 32), udid.substring(0, 16), data);
    }
}
