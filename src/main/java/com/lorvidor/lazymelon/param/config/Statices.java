/*
 * Holds string constants grouped into three nested classes, read as Statices.Js.NAME and so on.
 * Nothing here is computed, and no value changes at run time. The whole holder is marked
 * deprecated.
 */
package com.lorvidor.lazymelon.param.config;

@Deprecated
public class Statices {

    /**
     * Five address strings come first, followed by four plain key names.
     */
    public class Js {
        public static final String JS_URL = "http://speedtest.cdn.ksyun.com/getSpeedUrl";
        public static final String JS_URL2 = "http://xx.nstool.netease.com";
        public static final String JS_RIGHT_PADDLE = "http://speedtest.ksc-test.com/download/index.html?host=vcdn.sample-cdn.example";
        public static final String JS_URL_LOCAL_IP = "http://trace-ldns.ksyun.com/getlocaldns";
        public static final String JS_URL_LOCAL_IP2 = "http://trace-ldns.ksyun.com/newgetlocaldns";
        public static final String LOCAL_DNS = "local-dns";
        public static final String DNS_DISPATCH_IP = "DNS_dispatch_IP";
        public static final String IP_DISPATCH_IP = "IP_dispatch_IP";
        public static final String CLIENT_IP = "client-ip";
    }

    /**
     * Three key names for the like state and the favorite and share counts.
     */
    public class EventBusKey {
        public static final String IS_LIKE = "is_like";
        public static final String FAVORITE_NUM = "favorite_num";
        public static final String SHARE_NUM = "share_num";
    }

    /**
     * Two event type names for video logs.
     */
    public class EventType {
        public static final String VIDEO_LOG_QUALITY = "video_log_quality";
        public static final String VIDEO_LOG_ERROR = "video_log_error";
    }
}
