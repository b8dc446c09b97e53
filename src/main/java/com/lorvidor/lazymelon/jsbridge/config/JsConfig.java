/*
 * Gathers the string names of bridge actions in one nested holder. The values are mutable static
 * fields, not constants, so reassigning one changes it for every reader.
 */
package com.lorvidor.lazymelon.jsbridge.config;

public class JsConfig {

    public static class ActionNames {
        public static String wallet = "wallet";
        public static String profile = "profile";
        public static String feedback = "feedback";
        public static String goVideo = "go_video";
        public static String goCategory = "go_category";
        public static String chat = "chat";
        public static String chatGroup = "chat_group";
        public static String chatListGroup = "chat_list_group";
        public static String goSetting = "go_setting";
        /**
         * The value, not the field name, is the action text; several differ, such as userInfo
         * holding "getuserinfo".
         */
        public static String followPage = "followpage";
        public static String userInfo = "getuserinfo";
        public static String report = "report";
        public static String secretChat = "secretchat";
        public static String message = "message";
        public static String mine = "mine";
    }
}
