/*
 * Loads a native library through ReLinker and prints any exception instead of throwing it; the
 * listener variant passes callbacks that take no action on success or failure.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;

public class NativeLibLoader {
  public static void loadLibrary(Context context, String libName) {
    try {
      ReLinker.loadLibrary(context, libName);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  public static void loadLibraryWithListener(Context context, String libName){
    try {
      ReLinker.loadLibrary(context, libName, new ReLinker.LoadListener() {
        @Override
        public void success() {

        }

        @Override
        public void failure(Throwable e) {

        }
      });
    } catch (Exception e){
      e.printStackTrace();
    }
  }
}
