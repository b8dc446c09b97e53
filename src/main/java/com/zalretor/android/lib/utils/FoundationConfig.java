package com.zalretor.android.lib.utils;

/**
 * Switches of the foundation layer. paramsDecrypt: the server's data field holds the payload's JSON
 * text as it is (true) or encrypted (false).
 */
public final class FoundationConfig {
    private static final FoundationConfig INSTANCE = new FoundationConfig();
    private final boolean paramsDecrypt = true;

    public static FoundationConfig getInstance() {
        return INSTANCE;
    }

    public boolean isParamsDecrypt() {
        return paramsDecrypt;
    }

}
