package com.lorvidor.dfn.sdk.c;

public final class Config2 {
    public static String baseUrl = "http://ad-api.example";
}
