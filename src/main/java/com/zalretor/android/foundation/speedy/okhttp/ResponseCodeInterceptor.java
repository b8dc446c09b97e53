package com.zalretor.android.foundation.speedy.okhttp;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request again while the server answers with a 5xx HTTP code, at most maxRetry more times;
 * the last answer is passed on.
 */
public class ResponseCodeInterceptor implements Interceptor {
    private final int maxRetry;

    public ResponseCodeInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        int retry = 0;
        while (response.code() >= 500 && retry < maxRetry) {
            retry++;
            response.close();
            response = chain.proceed(request);
        }
        return response;
    }
}
