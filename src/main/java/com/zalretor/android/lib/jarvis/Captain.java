/*
 * Base type whose notice streams Donator.initCaptain collects and zips together.
 */
package com.zalretor.android.lib.jarvis;

import io.reactivex.Observable;

public abstract class Captain {
    protected abstract Observable<Captain> notice();
}
