package com.zalretor.android.lib.core.base.param.config;

/**
 * One entry of the side bar as the client config sets it: its key ("my_message"...) and its text.
 */
public class SideBarConfig {
    private String key;
    private String text;

    public String getKey() { return key; }
    public String getText() { return text; }
}
