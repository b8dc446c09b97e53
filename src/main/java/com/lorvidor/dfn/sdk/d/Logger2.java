/*
 * Static log call used by AdReporter; its body drops every message.
 */
package com.lorvidor.dfn.sdk.d;

/**
 * 日志输出（空实现）
 *
 */
public class Logger2 {

    public static void log(String log){
    }
}
