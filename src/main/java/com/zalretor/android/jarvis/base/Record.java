/*
 * Generic Gson wrapper that maps a JSON "record" field to a typed value.
 */
package com.zalretor.android.jarvis.base;

import com.google.gson.annotations.SerializedName;

public class Record<T> {

    @SerializedName("record")
    public T record;
}
