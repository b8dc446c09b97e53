/*
 * Holds one shared base URL in a public, reassignable static field.
 */
package com.lorvidor.dfn.sdk.c;

public final class AdConfig {
    public static String baseUrl = "http://ad-api.example";
}
