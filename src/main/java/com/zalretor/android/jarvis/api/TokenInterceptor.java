/*
 * OkHttp interceptor that adds the current token to the body of every request except GETs and URLs
 * ending in "token/request/". Form and multipart bodies are rebuilt with an extra "token" field;
 * the request is then rebuilt with a fixed header set and sent on down the chain.
 */
package com.zalretor.android.jarvis.api;

import com.zalretor.android.foundation.ticket.TicketManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class TokenInterceptor implements Interceptor {
    /**
     * Headers.of later turns this map into the request's whole header set, so these two replace
     * every header the caller had set.
     */
    private Map<String, String> headerMap = new HashMap<>();

    public TokenInterceptor() {
        headerMap.put("Content-Type", "application/json; charset=UTF-8");
        headerMap.put("Connection", "keep-alive");
    }

    @Override public Response intercept(Chain chain) throws IOException {
        return paddingToken(chain);
    }

    private Response paddingToken(Chain chain) throws IOException {
        Request request = chain.request();
        // The method is lowercased first, so "GET" and "get" both pass through unchanged.
        if (request.method().toLowerCase().equals("get")
                || request.url().toString().endsWith("token/request/")) {
            return chain.proceed(request);
        }

        RequestBody body = request.body();
        if (body instanceof FormBody) {
            FormBody oldBody = (FormBody) body;
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < oldBody.size(); i++) {
                builder.add(oldBody.name(i), oldBody.value(i));
            }
            // If no token is available, the form is rebuilt with its original fields only.
            String token = TicketManager.get().fetchToken().getToken();
            if (token != null) {
                builder.add("token", token);
            }
            body = builder.build();
        }

        // A rebuilt FormBody is never a MultipartBody, so at most one of the two branches changes
        // the body.
        if (body instanceof MultipartBody) {
            MultipartBody oldBody = (MultipartBody) body;
            // The rebuilt body keeps the original type but takes a new boundary.
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(oldBody.type());
            for (int i = 0; i < oldBody.size(); i++) {
                builder.addPart(oldBody.part(i));
            }
            String token = TicketManager.get().fetchToken().getToken();
            if (token != null) {
                // The token becomes a new form-data part after all the original parts, kept in
                // their order.
                builder.addFormDataPart("token", token);
            }
            body = builder.build();
        }

        Request.Builder builder = request.newBuilder();
        // post sets the method to POST; a request with no body keeps its method and only has its
        // headers replaced.
        if (body != null) {
            builder.post(body);
        }
        builder.headers(Headers.of(headerMap));
        return chain.proceed(builder.build());
    }
}
