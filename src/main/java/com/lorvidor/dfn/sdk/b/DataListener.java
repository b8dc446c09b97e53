/*
 * Single-method callback receiving an integer result code and a message.
 */
package com.lorvidor.dfn.sdk.b;

public interface DataListener {
    void onResult(int code, String msg);
}
