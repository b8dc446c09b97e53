package com.lorvidor.lazymelon.param;

/**
 * Answer of a finished user-video upload, parsed from the server's JSON; the caller passes it on unread.
 */
public class UGCSuccessData implements java.io.Serializable {
}
