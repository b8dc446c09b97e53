/*
 * Holds app-wide identifiers; the final class exposes only static fields.
 */
package com.zalretor.android.jarvis.base;

public final class BaseConstant {
    /**
     * 微信应用ID
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


}
