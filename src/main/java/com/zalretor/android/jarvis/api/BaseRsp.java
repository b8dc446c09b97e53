/*
 * Response wrapper that parses the JSON "data" field into type T on top of what Rsp holds.
 */
package com.zalretor.android.jarvis.api;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.foundation.speedy.okhttp.Rsp;

public final class BaseRsp<T> extends Rsp {
    @SerializedName("data")
    public T data;
}
