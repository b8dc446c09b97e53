package com.zalretor.android.lib.jarvis;

/**
 * 直播消息提供者
 */

public class LiveMessageProvider {
}
