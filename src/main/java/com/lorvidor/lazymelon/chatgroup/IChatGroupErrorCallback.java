/*
 * Single callback whose onError() reports a failure without details.
 */
package com.lorvidor.lazymelon.chatgroup;

public interface IChatGroupErrorCallback {

    void onError();
}
