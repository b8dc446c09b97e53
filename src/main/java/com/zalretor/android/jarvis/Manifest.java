package com.zalretor.android.jarvis;

public final class Manifest {
  public static final class permission {
    /**
     * Full name of the app's push-message permission, prefixed by the package.
     */
    public static final String PROCESS_PUSH_MSG = "com.zalretor.android.jarvis.permission.PROCESS_PUSH_MSG";
  }
}
