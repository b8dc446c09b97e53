/*
 * Holds the client role codes that LiveManager passes to RtcEngine.setClientRole, plus the Agora
 * app id constant.
 */
package com.zalretor.android.lib.jarvis.agora;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Configuration
 */

public final class BroadcastConfig implements Serializable {


    /**
     * Source-retained annotation; only its int constants are used at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Role {
        int BroadCaster = 1;
        int Audience = 2;
    }

    // Agora APP ID
    public static final String PREVIEW_APP_KEY = "YOUR_AGORA_APP_ID";
}
