/*
 * Ids for a live session; LiveManager requires both to be at least 1 before joining.
 */
package com.zalretor.android.lib.jarvis.agora;

import java.io.Serializable;

public class LiveSession implements Serializable {
    public long sessionId;
    public long memberId;

}
