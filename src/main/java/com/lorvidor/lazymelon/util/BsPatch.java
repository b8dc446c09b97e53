/*
 * Loads native-lib when the class initializes and exposes its native doPatch method.
 */
package com.lorvidor.lazymelon.util;

public class BsPatch {

    static {
        System.loadLibrary("native-lib");
    }

    private static BsPatch instance = new BsPatch();

    private BsPatch() {

    }

    public static native int doPatch(String oldapk,String newapk,String patch);
}
