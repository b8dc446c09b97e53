package com.zalretor.android.foundation.speedy;

import java.util.List;

import okhttp3.Interceptor;

/**
 * Settings of one Speedy API: its base URL (ending in "/"), timeouts in seconds and interceptors.
 */
public class SpeedyConfig {
    public String baseUrl;
    public boolean isHttps;
    public int connectTimeout = 10;
    public int readTimeout = 10;
    public int writeTimeout = 10;
    public List<Interceptor> interceptors;
}
