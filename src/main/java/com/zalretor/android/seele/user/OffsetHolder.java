package com.zalretor.android.seele.user;

import android.os.Process;

/**
 * The uid plug-ins run under: they share the host's.
 */
public class OffsetHolder {

    public int getOffset() {
        return Process.myUid();
    }
}
