package com.lorvidor.lazymelon.log.base;

/**
 * Constant names are lowercase so name() gives the text that is logged.
 */
public class LogKey {

    public enum NOTICE_SOURCE {
        click
    }

    public enum UGC_START_SOURCE {
        video,
        stream,
        group
    }
}
