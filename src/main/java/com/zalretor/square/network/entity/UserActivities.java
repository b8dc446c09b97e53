/*
 * Pairs a user with a content string. GroupChatBean keeps a list of these and parcels it through
 * writeSerializable, which works because UserBean is Serializable too.
 */
package com.zalretor.square.network.entity;

import java.io.Serializable;

public class UserActivities implements Serializable {

    private ListBean.UserBean user;
    private String            content;

    public ListBean.UserBean getUser() {
        return user;
    }

    public UserActivities setUser(ListBean.UserBean user) {
        this.user = user;
        return this;
    }

    public String getContent() {
        return content;
    }

    public UserActivities setContent(String content) {
        this.content = content;
        return this;
    }

}
