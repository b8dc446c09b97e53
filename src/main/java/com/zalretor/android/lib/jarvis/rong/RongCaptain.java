/*
 * Extends Captain and overrides its protected notice method, which here returns null.
 */
package com.zalretor.android.lib.jarvis.rong;

import com.zalretor.android.lib.jarvis.Captain;

import io.reactivex.Observable;

public final class RongCaptain extends Captain {


    @Override
    protected Observable<Captain> notice() {
        return null;
    }
}
