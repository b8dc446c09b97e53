/*
 * Holds one chat line: its author, its text, and a style code that is one of the two constants.
 */
package com.zalretor.android.jarvis.section.room;

import com.zalretor.android.lib.jarvis.api.UserBean;

public class Comment {
    // 内容
    public static final int STYLE_CONTENT = 100;
    // 欢迎
    public static final int STYLE_WELCOME = 101;
    // 头像
    public UserBean role;
    // 样式,普通用户、欢迎
    public int style;
    // 内容
    public String content;
}
