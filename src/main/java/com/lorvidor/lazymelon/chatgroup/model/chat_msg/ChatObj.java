/*
 * Describes a chat participant by id plus optional profile data. buildSelfChatObj fills it with
 * the logged-in user's id, city, nickname and icon from UserInfoManager, and ChatGroupMsg.build
 * uses that as the sender of outgoing messages. On receipt, attachFrom copies the id, portrait and
 * name into the view model.
 */
package com.lorvidor.lazymelon.chatgroup.model.chat_msg;

import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.lib.AppManger;

import java.io.Serializable;

public class ChatObj implements Serializable {

    private String id;
    private ExtraBean extra;

    public static ChatObj obtain() {
        return new ChatObj();
    }

    /**
     * Overwrites any id and extra already set, and returns this for chaining.
     */
    public ChatObj buildSelfChatObj() {
        setId(UserInfoManager.getUserId(AppManger.getInstance().getApp()));
        setExtra(new ExtraBean()
                .setLocation(UserInfoManager.getCity(AppManger.getInstance().getApp()))
                .setName(UserInfoManager.getNickName(AppManger.getInstance().getApp()))
                .setPortrait(UserInfoManager.getUserIcon(AppManger.getInstance().getApp()))
        );
        return this;
    }

    public String getId() {
        return id;
    }

    public ChatObj setId(String id) {
        this.id = id;
        return this;
    }

    public ExtraBean getExtra() {
        return extra;
    }

    public ChatObj setExtra(ExtraBean extra) {
        this.extra = extra;
        return this;
    }

    public static class ExtraBean implements Serializable {
        /**
         * portrait : string
         * location : string
         * name : string
         */

        private String portrait;
        /**
         * Not read when ChatGroupMsg fills the view model; only the portrait and name are copied.
         */
        private String location;
        private String name;

        public String getPortrait() {
            return portrait;
        }

        public ExtraBean setPortrait(String portrait) {
            this.portrait = portrait;
            return this;
        }

        public String getLocation() {
            return location;
        }

        public ExtraBean setLocation(String location) {
            this.location = location;
            return this;
        }

        public String getName() {
            return name;
        }

        public ExtraBean setName(String name) {
            this.name = name;
            return this;
        }
    }
}
