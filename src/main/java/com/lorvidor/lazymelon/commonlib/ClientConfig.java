/*
 * Saves a configuration map into six private SharedPreferences files and offers typed getters that
 * read those files back, each with a fallback default. saveConfig passes one map to six stage
 * methods in a fixed order. Each stage fills its own editor with the keys it knows, puts a default
 * in place of an absent key, and applies the editor once at the end. If a stage throws, saveConfig
 * catches the exception: that stage's editor is never applied and every later stage is skipped,
 * while earlier stages stay saved. A getter's fallback only matters until its stage has been
 * saved, since a save writes a value for almost every key. Several getters keep their first read
 * in a static field, so they do not see values saved later in the same process.
 */
package com.lorvidor.lazymelon.commonlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.lorvidor.lazymelon.util.AppInfoUtils;
import com.lorvidor.lazymelon.util.PackageChecker;
import com.zalretor.android.jarvis.R;
import com.zalretor.android.lib.AppManger;
import com.zalretor.android.lib.core.base.param.config.SideBarConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state. Callers use the static save and get methods directly, and all shared
 * state lives in the six preference handles and the -1 or empty-string sentinel caches declared
 * further down.
 */
public class ClientConfig {

    /**
     * The argument must be a LinkedTreeMap, or the cast throws ClassCastException, the catch below
     * swallows it, and nothing is saved. Stage order matters because a throw ends the chain. For
     * example, a map without "anti_addiction_item" throws inside the main stage and loses all six
     * stages, while a map without "toast" loses only the last stage.
     */
    public static void saveConfig(Object clientConfig) {
        try {
            LinkedTreeMap<String, Object> configMap = (LinkedTreeMap<String, Object>) clientConfig;
            // The context passed to each stage is only used by saveMainConfig, for resource
            // strings and the app name in its defaults. The other five stages ignore it.
            saveMainConfig(AppContextHolder.getAppContext(), configMap);

            saveActivityConfig(AppContextHolder.getAppContext(), configMap);

            saveCommentConfig(AppContextHolder.getAppContext(), configMap);

            saveModuleConfig(AppContextHolder.getAppContext(), configMap);

            saveUiConfig(AppContextHolder.getAppContext(), configMap);

            saveToastConfig(AppContextHolder.getAppContext(), configMap);

        } catch (Exception e) {
            // The exception is only logged, so callers get no signal that a save failed. For the
            // failed stage and every skipped stage, the values from the last successful save stay
            // in place.
            e.printStackTrace();
        }
    }

    /**
     * The six handles are created during class initialization, so AppContextHolder.getAppContext()
     * must already return a non-null context when any member of this class is first used.
     * Otherwise initialization throws. This first file holds the main stage's keys and also the
     * FIRST_ENTER_CHAT_ROOM flag, which only setFirstEnterChatRoom writes.
     */
    private static SharedPreferences mainSharedPreferences =
            AppContextHolder.getAppContext().getSharedPreferences("CLIENT_CONFIG_SP", Context.MODE_PRIVATE);

    /**
     * Backing file for saveActivityConfig. The pre-init check and the three preload getters near
     * the end open "CLIENT_CONFIG_SP_1" by name again, and reach this same file.
     */
    private static SharedPreferences activitySharedPreferences = AppContextHolder.getAppContext()
            .getSharedPreferences("CLIENT_CONFIG_SP_1", Context.MODE_PRIVATE);

    /**
     * Backing file for saveCommentConfig. Besides the comment settings, it holds the backup host
     * names and the splash, ad and rn_* switches. getApiHostBackup reopens it by name.
     */
    private static SharedPreferences commentSharedPreferences = AppContextHolder.getAppContext()
            .getSharedPreferences("CLIENT_CONFIG_SP_2", Context.MODE_PRIVATE);

    /**
     * Backing file for saveModuleConfig, including the raw modules_is_update text that
     * getModuleUpdateVersion parses.
     */
    private static SharedPreferences moduleSharedPreferences = AppContextHolder.getAppContext()
            .getSharedPreferences("CLIENT_CONFIG_SP_3", Context.MODE_PRIVATE);

    /**
     * Backing file for saveUiConfig, including the side_bar JSON text that getSideBarConfigs
     * parses.
     */
    private static SharedPreferences uiSharedPreferences = AppContextHolder.getAppContext()
            .getSharedPreferences("CLIENT_CONFIG_SP_4", Context.MODE_PRIVATE);

    /**
     * Backing file for saveToastConfig, which fills it from the nested "toast" map rather than
     * from top-level keys.
     */
    private static SharedPreferences toastSharedPreferences = AppContextHolder.getAppContext()
            .getSharedPreferences("CLIENT_CONFIG_SP_5", Context.MODE_PRIVATE);

    /**
     * Builds one editor for the main file and applies it only after the last put, so a throw
     * anywhere in between leaves the main file exactly as it was. Numbers are parsed in two ways.
     * Double.valueOf(...).intValue() accepts text such as "30" or "30.0" and truncates toward
     * zero: "2.7" gives 2 and "-1.5" gives -1. Integer.valueOf and Integer.parseInt accept only
     * integer text, so "10.0" throws NumberFormatException.
     */
    public static void saveMainConfig(Context context, LinkedTreeMap<String, Object> configMap) {

        SharedPreferences.Editor mainEditor = mainSharedPreferences.edit();

        // Example: a value printing as "45.0" stores 45, and an absent key stores 30, the same
        // fallback getSynchronousTimeInterval uses before any save.
        mainEditor.putInt("synchronous_time_interval", configMap.get("synchronous_time_interval") == null ? 30 :
                Double.valueOf(configMap.get("synchronous_time_interval")
                        .toString()).intValue());

        mainEditor.putInt("badge_tips_times_limit", configMap.get("badge_tips_times_limit") == null ? 3 :
                Double.valueOf(configMap.get("badge_tips_times_limit")
                        .toString()).intValue());

        mainEditor.putInt("badge_tips_internal_limit", configMap.get("badge_tips_internal_limit") == null ? 10 :
                Double.valueOf(configMap.get("badge_tips_internal_limit")
                        .toString()).intValue());

        mainEditor.putInt("play_num_show_audio", configMap.get("play_num_show_audio") == null ? 1 :
                Double.valueOf(configMap.get("play_num_show_audio")
                        .toString()).intValue());

        // String fields store the value's toString(). A number in the map is therefore stored in
        // its printed form, so a Double 1.0 becomes "1.0", not "1".
        mainEditor.putString("ab_group_id", configMap.get("ab_group_id") == null ? "0" :
                configMap.get("ab_group_id")
                        .toString());

        mainEditor.putString("bar_search_ab", configMap.get("bar_search_ab") == null ? "0" :
                configMap.get("bar_search_ab")
                        .toString());

        // With no "sydney_opera" entry, the stored value comes from AppManger.getInstance().getM()
        // at save time. getSydneyOpera uses the same source as its fallback before anything is
        // saved.
        mainEditor.putString("sydney_opera", configMap.get("sydney_opera") == null ? AppManger.getInstance().getM()
                .getWxSecret() : configMap.get("sydney_opera").toString());

        mainEditor.putString("permission_storage_ab", configMap.get("permission_storage_ab") == null ? "0" :
                configMap.get("permission_storage_ab")
                        .toString());

        mainEditor.putString("focus_bar_is_show", configMap.get("focus_bar_is_show") == null ? "0" :
                configMap.get("focus_bar_is_show").toString());

        mainEditor.putString("favorite_entry_is_show", configMap.get("favorite_entry_is_show") == null ? "0" :
                configMap.get("favorite_entry_is_show").toString());

        mainEditor.putString("audio_comment_is_show", configMap.get("audio_comment_is_show") == null ? "0" :
                configMap.get("audio_comment_is_show").toString());

        // This fallback text differs from the one getAudioButtonTitle returns. The getter
        // therefore gives one text before the first save and another after a save whose map lacked
        // this key.
        mainEditor.putString("audio_button_title", configMap.get("audio_button_title") == null ? "嗨~听了这么多，不想说两句么~" :
                configMap.get("audio_button_title").toString());

        mainEditor.putInt("audio_button_guide_show", configMap.get("audio_button_guide_show") == null ? 1 :
                Double.valueOf(configMap.get("audio_button_guide_show").toString()).intValue());

        mainEditor.putString("audio_share_is_on", configMap.get("audio_share_is_on") == null ? "1" :
                configMap.get("audio_share_is_on").toString());

        mainEditor.putString("audio_share_title", configMap.get("audio_share_title") == null ? "这里有条神点评，一起来听听" :
                configMap.get("audio_share_title")
                        .toString());

        // The fallback embeds the app name that AppInfoUtils returns at save time. A stored
        // description keeps that name until the next save rewrites it.
        mainEditor.putString("audio_share_desc", configMap.get("audio_share_desc") == null ?
                "来" + AppInfoUtils.getAppName(context) + "，边看边聊" :
                configMap.get("audio_share_desc").toString());

        // An absent icon stores "", and getLiveEntranceIcon also returns "" before any save, so
        // callers see an empty string rather than null in both cases.
        mainEditor.putString("live_entrance_icon", configMap.get("live_entrance_icon") == null ? "" :
                configMap.get("live_entrance_icon").toString());

        mainEditor.putInt("video_preload_size", configMap.get("video_preload_size") == null ? 300 :
                Double.valueOf(configMap.get("video_preload_size")
                        .toString()).intValue());

        mainEditor.putInt("video_get_timeout", configMap.get("video_get_timeout") == null ? 10000 :
                Double.valueOf(configMap.get("video_get_timeout")
                        .toString()).intValue());

        // Unlike most of its neighbours, this field goes through Integer.valueOf. A value printing
        // as "10.0" throws NumberFormatException, which ends the main stage before apply and skips
        // every later stage. A plain "10" is needed.
        mainEditor.putInt("api_total_time_out", configMap.get("api_total_time_out") == null ? 10 :
                Integer.valueOf(configMap.get("api_total_time_out")
                        .toString()).intValue());

        mainEditor.putInt("square_live_tab_enable", configMap.get("square_live_tab_enable") == null ? 0 :
                Double.valueOf(configMap.get("square_live_tab_enable")
                        .toString()).intValue());

        mainEditor.putInt("chat_msg_tips_interval", configMap.get("chat_msg_tips_interval") == null ? 5 :
                Double.valueOf(configMap.get("chat_msg_tips_interval")
                        .toString()).intValue());

        mainEditor.putInt("video_live_audio_show", configMap.get("video_live_audio_show") == null ? 1 :
                Double.valueOf(configMap.get("video_live_audio_show").toString()).intValue());

        mainEditor.putInt("live_start_switch", configMap.get("live_start_switch") == null ? 1 :
                Double.valueOf(configMap.get("live_start_switch").toString()).intValue());

        mainEditor.putInt("live_banner_show", configMap.get("live_banner_show") == null ? 1 :
                Double.valueOf(configMap.get("live_banner_show").toString()).intValue());

        mainEditor.putString("live_announcement", configMap.get("live_announcement") == null ? "" :
                String.valueOf(configMap.get("live_announcement").toString()));

        // Integer parsing again: an absent key stores 1, "0" stores 0, and "0.0" throws and
        // abandons the whole main stage.
        mainEditor.putInt("allow_4g_preload", configMap.get("allow_4g_preload") == null ? 1 :
                Integer.valueOf(configMap.get("allow_4g_preload").toString()).intValue());

        // Both group-entrance defaults come from string resources of the passed context, so the
        // stored text follows that context's configuration at the moment of saving.
        mainEditor.putString("group_entrance_title",
                configMap.get("group_entrance_title") == null ? context.getString(R.string.enter_this_chat_group)
                        : configMap.get("group_entrance_title").toString());

        mainEditor.putString("group_entrance_desc", configMap.get("group_entrance_desc") == null ?
                context.getString(R.string.chatting) : configMap.get("group_entrance_desc").toString());

        // From here to chat_group_auto_play, every numeric field uses Integer.valueOf and needs
        // integer text. One bad value loses the whole main file update.
        mainEditor.putInt("group_entrance_switch", configMap.get("group_entrance_switch") == null ? 0 :
                Integer.valueOf(configMap.get("group_entrance_switch").toString()).intValue());

        mainEditor.putInt("secret_chat_entrance_switch", configMap.get("secret_chat_entrance_switch") == null ? 0 :
                Integer.valueOf(configMap.get("secret_chat_entrance_switch").toString()).intValue());

        mainEditor.putInt("chat_group_msg_cnt", configMap.get("chat_group_msg_cnt") == null ? 20 :
                Integer.valueOf(configMap.get("chat_group_msg_cnt").toString()).intValue());

        // Stored with fallback 10, while getChatGroupAutoScrollDuration falls back to 1000 when
        // this key has never been saved.
        mainEditor
                .putInt("chat_group_room_auto_scroll_duration",
                        configMap.get("chat_group_room_auto_scroll_duration") == null ? 10 :
                                Integer.valueOf(configMap.get("chat_group_room_auto_scroll_duration").toString())
                                        .intValue());

        mainEditor.putInt("chat_group_auto_play", configMap.get("chat_group_auto_play") == null ? 0 :
                Integer.valueOf(configMap.get("chat_group_auto_play").toString()).intValue());

        mainEditor.putInt("square_chat_tab_enable", configMap.get("square_chat_tab_enable") == null ? 0 :
                Double.valueOf(configMap.get("square_chat_tab_enable").toString()).intValue());


        mainEditor.putInt("anti_addiction_switch", configMap.get("anti_addiction_switch") == null ? 0 :
                Double.valueOf(configMap.get("anti_addiction_switch").toString()).intValue());


        mainEditor.putInt("anti_addiction_popup_switch", configMap.get("anti_addiction_popup_switch") == null ? 0 :
                Double.valueOf(configMap.get("anti_addiction_popup_switch").toString()).intValue());


        // The nested map is cast with no null check. If "anti_addiction_item" is absent, the get
        // on the next line throws NullPointerException, leaving this stage and every later stage
        // unsaved. Its three entries are flattened into the top-level keys duration, start_time
        // and end_time of the main file.
        LinkedTreeMap<String, Object> antiAddictionItem =
                (LinkedTreeMap<String, Object>) configMap.get("anti_addiction_item");

        // Example: {"duration": 40.0, "start_time": 22.0, "end_time": 6.0} stores 40, 22 and 6.
        // These are also the fallbacks for each missing entry and for the three anti-addiction
        // getters.
        mainEditor.putInt("duration", antiAddictionItem.get("duration") == null ? 40 :
                Double.valueOf(antiAddictionItem.get("duration").toString()).intValue());

        mainEditor.putInt("start_time", antiAddictionItem.get("start_time") == null ? 22 :
                Double.valueOf(antiAddictionItem.get("start_time").toString()).intValue());

        mainEditor.putInt("end_time", antiAddictionItem.get("end_time") == null ? 6 :
                Double.valueOf(antiAddictionItem.get("end_time").toString()).intValue());

        mainEditor.putInt("audio_live_is_show", configMap.get("audio_live_is_show") == null ? 0 :
                Integer.valueOf(configMap.get("audio_live_is_show").toString()).intValue());

        mainEditor.putInt("chat_room_history_list", configMap.get("chat_room_history_list") == null ? 0 :
                Integer.valueOf(configMap.get("chat_room_history_list").toString()).intValue());

        // Only this field is guarded. A value such as "1.0" makes Integer.valueOf throw before
        // putInt runs, so the stack trace is printed, the previously stored chat_group_tips_enable
        // survives, and the rest of the stage continues.
        try {
            mainEditor.putInt("chat_group_tips_enable", configMap.get("chat_group_tips_enable") == null ? 0 :
                    Integer.valueOf(configMap.get("chat_group_tips_enable").toString()).intValue());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        mainEditor.putInt("chatroom_feed_keepalive_switch", configMap.get("chatroom_feed_keepalive_switch") == null ? 0 :
                Integer.valueOf(configMap.get("chatroom_feed_keepalive_switch").toString()).intValue());

        // Both chat-group toast texts share the same resource fallback.
        // getChatroomEnterRandomToast caches whichever value it reads first.
        mainEditor.putString("chatroom_enter_random_toast",
                configMap.get("chatroom_enter_random_toast") == null ? context.getString(R.string.chatgroup_join_success)
                        : configMap.get("chatroom_enter_random_toast").toString());

        mainEditor.putString("chat_group_tips_content",
                configMap.get("chat_group_tips_content") == null ? context.getString(R.string.chatgroup_join_success)
                        : configMap.get("chat_group_tips_content").toString());

        mainEditor.putString("chatroom_entrance_img",
                configMap.get("chatroom_entrance_img") == null ? "" : configMap.get("chatroom_entrance_img")
                        .toString());

        // Integer parsing: an absent key stores 0, and text like "1.0" throws and ends the main
        // stage.
        mainEditor.putInt("chat_room_list_ab", configMap.get("chat_room_list_ab") == null ? 0
                : Integer.valueOf(configMap.get("chat_room_list_ab").toString()).intValue());

        // The value returned by getFeedTabShow and getDefaultTab. Example: "20.0" stores 20 and an
        // absent key stores 30.
        mainEditor.putInt("feed_tab_show", configMap.get("feed_tab_show") == null ? 30
                : Double.valueOf(configMap.get("feed_tab_show").toString()).intValue());

        mainEditor.putInt("is_city_show", configMap.get("is_city_show") == null ? 0
                : Double.valueOf(configMap.get("is_city_show").toString()).intValue());

        // For an absent key, the stored value depends on the package: 1 when
        // PackageChecker.isLazyMelon() is true, otherwise 0. isFeedShow makes the same choice
        // before any save.
        mainEditor.putInt("is_feed_show", configMap.get("is_feed_show") == null ? PackageChecker.isLazyMelon() ? 1 : 0
                : Double.valueOf(configMap.get("is_feed_show").toString()).intValue());

        mainEditor.putInt("is_live_start_show", configMap.get("is_live_start_show") == null ? 0
                : Double.valueOf(configMap.get("is_live_start_show").toString()).intValue());

        // Only the value 1 read back here turns on isAlipayOn, and only together with its package
        // check.
        mainEditor.putInt("alipay", configMap.get("alipay") == null ? 0
                : Double.valueOf(configMap.get("alipay").toString()).intValue());

        mainEditor.putInt("feed_show_hscroll_indicator", configMap.get("feed_show_hscroll_indicator") == null ? 1
                : Double.valueOf(configMap.get("feed_show_hscroll_indicator").toString()).intValue());

        // Integer.parseInt here and in the other parseInt fields below, so only integer text such
        // as "3" is accepted.
        mainEditor.putInt("user_incentive_interval", configMap.get("user_incentive_interval") == null ? 1 :
                Integer.parseInt(configMap.get("user_incentive_interval").toString()));

        // Stored fallback 0. isWechatBindPhone reads 0 as true, so a save whose map lacks this key
        // turns that getter on.
        mainEditor.putInt("wechat_bind_phone", configMap.get("wechat_bind_phone") == null ? 0 :
                Integer.parseInt(configMap.get("wechat_bind_phone").toString()));

        mainEditor.putInt("is_square_show", configMap.get("is_square_show") == null ? 1 :
                Double.valueOf(configMap.get("is_square_show").toString()).intValue());

        mainEditor.putInt("is_nearby_show", configMap.get("is_nearby_show") == null ? 1 :
                Double.valueOf(configMap.get("is_nearby_show").toString()).intValue());

        // TextUtils.isEmpty only checks for null or zero length, so a name of " " is stored as it
        // is. Only a missing value or "" falls back to the built-in tab name, which means "" is
        // never stored for this key.
        mainEditor.putString("tab_square_name",
                configMap.get("tab_square_name") == null || TextUtils.isEmpty(configMap.get("tab_square_name")
                        .toString()) ? "广场" : configMap.get("tab_square_name").toString());

        mainEditor.putString("tab_group_name",
                configMap.get("tab_group_name") == null || TextUtils.isEmpty(configMap.get("tab_group_name")
                        .toString()) ? "群聊" : configMap.get("tab_group_name").toString());

        mainEditor.putString("tab_nearby_name",
                configMap.get("tab_nearby_name") == null || TextUtils.isEmpty(configMap.get("tab_nearby_name")
                        .toString()) ? "附近的人" : configMap.get("tab_nearby_name").toString());

        mainEditor.putString("live_tab_icon", configMap.get("live_tab_icon") == null ? "" :
                configMap.get("live_tab_icon").toString());

        mainEditor.putString("chat_tab_icon", configMap.get("chat_tab_icon") == null ? "" :
                configMap.get("chat_tab_icon").toString());

        mainEditor.putString("feed_tab_icon", configMap.get("feed_tab_icon") == null ? "" :
                configMap.get("feed_tab_icon").toString());

        mainEditor.putString("city_tab_icon", configMap.get("city_tab_icon") == null ? "" :
                configMap.get("city_tab_icon").toString());

        mainEditor.putString("square_tab_icon", configMap.get("square_tab_icon") == null ? "" :
                configMap.get("square_tab_icon").toString());

        mainEditor.putString("nearby_tab_icon", configMap.get("nearby_tab_icon") == null ? "" :
                configMap.get("nearby_tab_icon").toString());


        mainEditor.putInt("square_trend_enable", configMap.get("square_trend_enable") == null ? 0
                : Double.valueOf(configMap.get("square_trend_enable").toString()).intValue());

        mainEditor.putInt("square_audio_auto", configMap.get("square_audio_auto") == null ? 1
                : Double.valueOf(configMap.get("square_audio_auto").toString()).intValue());

        // Example: an absent key stores 457 and "300.0" stores 300. getMineWebHeight returns this
        // value through getMineH5CardHeight.
        mainEditor.putInt("mine_h5_card_height", configMap.get("mine_h5_card_height") == null ? 457
                : Double.valueOf(configMap.get("mine_h5_card_height").toString()).intValue());

        // Stored as text with no check. An absent key stores "my_task", the same value
        // getMineH5Url returns before any save.
        mainEditor.putString("mine_h5_url", configMap.get("mine_h5_url") == null ? "my_task"
                : configMap.get("mine_h5_url").toString());

        // the switch getMineWebSwitch reads (the mine page's web card), saved with the card's height and url
        mainEditor.putInt("mine_h5_switch", configMap.get("mine_h5_switch") == null ? 0
                : Double.valueOf(configMap.get("mine_h5_switch").toString()).intValue());

        // Stored fallback 0, but getH264HdOn falls back to 1 when nothing has been saved, and it
        // caches its first read.
        mainEditor.putInt("h264_hd_on", configMap.get("h264_hd_on") == null ? 0 :
                Integer.parseInt(configMap.get("h264_hd_on").toString()));

        mainEditor.putInt("private_chat_native_model", configMap.get("private_chat_native_model") == null ? 0 :
                Integer.parseInt(configMap.get("private_chat_native_model").toString()));

        // These two visibility flags are read by getters that reduce them to 0 or 1 and cache the
        // result. Values saved later in the process do not reach those getters.
        mainEditor.putInt("chat_multimedia_visible", configMap.get("chat_multimedia_visible") == null ? 1 :
                Integer.parseInt(configMap.get("chat_multimedia_visible").toString()));

        mainEditor.putInt("chatroom_multimedia_visible", configMap.get("chatroom_multimedia_visible") == null ? 1 :
                Integer.parseInt(configMap.get("chatroom_multimedia_visible").toString()));

        mainEditor.putInt("is_show_more_topics", configMap.get("is_show_more_topics") == null ? 1 :
                Integer.parseInt(configMap.get("is_show_more_topics").toString()));

        mainEditor.putInt("is_show_private_popout", configMap.get("is_show_private_popout") == null ? 0 :
                Integer.parseInt(configMap.get("is_show_private_popout").toString()));

        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // uncached getters see the new values right after this call.
        mainEditor.apply();
    }

    /**
     * Same pattern for the activity file: absent keys get defaults and most numbers are truncated
     * through Double. The two Integer.valueOf delay fields reject text such as "15.0", and that
     * rejection abandons this stage and every later one.
     */
    public static void saveActivityConfig(Context context, LinkedTreeMap<String, Object> configMap) {

        SharedPreferences.Editor activityEditor = activitySharedPreferences.edit();

        // The show flags in this stage are kept as text, so a numeric 1.0 in the map is stored as
        // "1.0", and a caller comparing against "1" would not match it.
        activityEditor.putString("activity_is_show", configMap.get("activity_is_show") == null ? "0" :
                configMap.get("activity_is_show").toString());

        activityEditor.putString("activity_is_show_new", configMap.get("activity_is_show_new") == null ? "0" :
                configMap.get("activity_is_show_new").toString());

        activityEditor.putString("activity_is_show_feed", configMap.get("activity_is_show_feed") == null ? "0" :
                configMap.get("activity_is_show_feed").toString());

        activityEditor.putString("my_purse_is_show", configMap.get("my_purse_is_show") == null ? "0" :
                configMap.get("my_purse_is_show").toString());

        activityEditor.putString("flash_login", configMap.get("flash_login") == null ? "0" :
                configMap.get("flash_login").toString());

        // Example: "3.0" stores 3, and an absent key stores 0, matching
        // getMessageRedPointVersion's fallback.
        activityEditor.putInt("message_red_point_version", configMap.get("message_red_point_version") == null ? 0 :
                Double.valueOf(configMap.get("message_red_point_version").toString()).intValue());

        // Absent activity_url and share_url keys store fixed default addresses. getActivityUrl
        // returns the same default before any save.
        activityEditor.putString("activity_url", configMap.get("activity_url") == null ?
                "https://h5.service.example/activity/" : configMap.get("activity_url").toString());

        activityEditor.putString("activity_url_feed", configMap.get("activity_url_feed") == null ? "0" :
                configMap.get("activity_url_feed").toString());

        activityEditor.putString("share_url", configMap.get("share_url") == null ?
                "https://h5.service.example/" : configMap.get("share_url").toString());

        activityEditor.putString("activity_icon", configMap.get("activity_icon") == null ? "0" :
                configMap.get("activity_icon").toString());

        // Example: an absent key stores 100 and "140.0" stores 140. No getter in this class reads
        // comment_length back.
        activityEditor.putInt("comment_length", configMap.get("comment_length") == null ? 100 :
                Double.valueOf(configMap.get("comment_length").toString()).intValue());

        activityEditor.putInt("is_cache_h5_files", configMap.get("is_cache_h5_files") == null ? 1 :
                Double.valueOf(configMap.get("is_cache_h5_files").toString()).intValue());

        activityEditor.putInt("vc_is_show_topic_rank", configMap.get("vc_is_show_topic_rank") == null ? 0 :
                Double.valueOf(configMap.get("vc_is_show_topic_rank").toString()).intValue());

        activityEditor.putInt("audio_share_show_count", configMap.get("audio_share_show_count") == null ? 2 :
                Double.valueOf(configMap.get("audio_share_show_count").toString()).intValue());

        // -1 is both the stored fallback and what getOpenTipsCount returns before any save, so a
        // caller cannot tell those two cases apart.
        activityEditor.putInt("open_tips_count", configMap.get("open_tips_count") == null ? -1 :
                Double.valueOf(configMap.get("open_tips_count").toString()).intValue());

        activityEditor.putInt("coupon", configMap.get("coupon") == null ? 0 :
                Double.valueOf(configMap.get("coupon").toString()).intValue());

        activityEditor.putInt("comment_delay", configMap.get("comment_delay") == null ? 3 :
                Double.valueOf(configMap.get("comment_delay").toString()).intValue());

        // Float.valueOf parses the printed value, so "0.4" and "0.40" both store 0.4f. A
        // non-numeric value throws NumberFormatException and ends the activity stage before apply.
        activityEditor.putFloat("comment_speed ", configMap.get("comment_speed ") == null ? 0.4f :
                Float.valueOf(configMap.get("comment_speed ").toString()));

        activityEditor.putInt("pre_init_rongcloud", configMap.get("pre_init_rongcloud") == null ? 0 :
                Double.valueOf(configMap.get("pre_init_rongcloud").toString()).intValue());

        activityEditor.putInt("preload_smooth", configMap.get("preload_smooth") == null ? 0 :
                Double.valueOf(configMap.get("preload_smooth").toString()).intValue());

        // Fallback 80. getPreloadBufferingProgress reads it with the same fallback and caches its
        // first read.
        activityEditor.putInt("preload_buffering_progress", configMap.get("preload_buffering_progress") == null ? 80 :
                Double.valueOf(configMap.get("preload_buffering_progress").toString()).intValue());

        // Fallback 250, read back and cached by getVideoPreloadMinSpeed.
        activityEditor.putInt("video_preload_min_speed", configMap.get("video_preload_min_speed") == null ? 250 :
                Double.valueOf(configMap.get("video_preload_min_speed").toString()).intValue());

        // Integer.valueOf: an absent key stores 15, "20" stores 20, and "20.0" throws and leaves
        // the activity file untouched.
        activityEditor.putInt("chat_group_edit_user_delay_time", configMap.get("chat_group_edit_user_delay_time") == null ? 15 :
                Integer.valueOf(configMap.get("chat_group_edit_user_delay_time").toString()).intValue());

        activityEditor.putInt("chat_group_say_hello_delay_time", configMap.get("chat_group_say_hello_delay_time") == null ? 15 :
                Integer.valueOf(configMap.get("chat_group_say_hello_delay_time").toString()).intValue());

        activityEditor.putInt("is_rongcloud_enabled", configMap.get("is_rongcloud_enabled") == null ? 1 :
                Double.valueOf(configMap.get("is_rongcloud_enabled").toString()).intValue());
        activityEditor.apply();


        activityEditor.putInt("is_rongcloud_enabled", configMap.get("is_rongcloud_enabled") == null ? 1 :
                Double.valueOf(configMap.get("is_rongcloud_enabled").toString()).intValue());
        activityEditor.apply();
    }

    /**
     * The three boolean fields are cast directly, so the map must hold Boolean objects for them. A
     * number or a string there throws ClassCastException, which aborts this stage and the module,
     * ui and toast stages after it.
     */
    public static void saveCommentConfig(Context context, LinkedTreeMap<String, Object> configMap) {

        SharedPreferences.Editor commentEditor = commentSharedPreferences.edit();

        commentEditor.putBoolean("show_author_name", configMap.get("show_author_name") == null ? false :
                (boolean) configMap.get("show_author_name"));

        commentEditor.putBoolean("author_icon_clickable", configMap.get("author_icon_clickable") == null ? false :
                (boolean) configMap.get("author_icon_clickable"));

        // Saved with fallback "0", while getCommentIsShow returns "-1" only when this stage has
        // never been saved.
        commentEditor.putString("comment_is_show", configMap.get("comment_is_show") == null ? "0" :
                configMap.get("comment_is_show").toString());

        commentEditor.putBoolean("category_clickable", configMap.get("category_clickable") == null ? false :
                (boolean) configMap.get("category_clickable"));

        commentEditor.putString("comment_placeholder", configMap.get("comment_placeholder") == null ? "我说两句…" :
                configMap.get("comment_placeholder").toString());

        // Example: "2.0" stores 2 and an absent key stores 1, the same fallback
        // getCommentRecycleCount uses.
        commentEditor.putInt("comment_recycle_count", configMap.get("comment_recycle_count") == null ? 1 :
                Double.valueOf(configMap.get("comment_recycle_count").toString()).intValue());

        commentEditor.putInt("comment_is_hover", configMap.get("comment_is_hover") == null ? 0 :
                Double.valueOf(configMap.get("comment_is_hover").toString()).intValue());

        // Each backup host is written only when its value is non-blank after trim. Otherwise the
        // put is skipped, so the previously stored host, or the getter's fallback, stays in
        // effect. The untrimmed text is what gets stored, so surrounding spaces are kept.
        if (configMap.get("api_host_backup") != null && configMap.get("api_host_backup")
                .toString()
                .trim()
                .length() > 0) {
            commentEditor.putString("api_host_backup", configMap.get("api_host_backup").toString());
        }

        if (configMap.get("upload_host_backup") != null && configMap.get("upload_host_backup")
                .toString()
                .trim()
                .length() > 0) {
            commentEditor.putString("upload_host_backup", configMap.get("upload_host_backup").toString());
        }

        // From here to the rn_* fields, Integer.valueOf is used, so each value must be integer
        // text. An absent key stores the fallback shown.
        commentEditor.putInt("is_upload_advertising_file", configMap.get("is_upload_advertising_file") == null ? 0 :
                Integer.valueOf(configMap.get("is_upload_advertising_file").toString()).intValue());

        commentEditor.putInt("is_close_tt_preload", configMap.get("is_close_tt_preload") == null ? 0 :
                Integer.valueOf(configMap.get("is_close_tt_preload").toString()).intValue());

        commentEditor.putInt("is_show_splash_ad", configMap.get("is_show_splash_ad") == null ? 0 :
                Integer.valueOf(configMap.get("is_show_splash_ad").toString()).intValue());

        commentEditor.putInt("is_splash_ad_only", configMap.get("is_splash_ad_only") == null ? 1 :
                Integer.valueOf(configMap.get("is_splash_ad_only").toString()).intValue());

        commentEditor.putInt("is_share_active_ad", configMap.get("is_share_active_ad") == null ? 0 :
                Integer.valueOf(configMap.get("is_share_active_ad").toString()).intValue());

        commentEditor.putInt("rn_open", configMap.get("rn_open") == null ? 0 :
                Integer.valueOf(configMap.get("rn_open").toString()).intValue());
        commentEditor.putInt("rn_my_center_open", configMap.get("rn_my_center_open") == null ? 0 :
                Integer.valueOf(configMap.get("rn_my_center_open").toString()).intValue());

        // Double-based parsing again, so "1.0" is accepted and stores 1.
        commentEditor.putInt("is_show_audio_impower", configMap.get("is_show_audio_impower") == null ? 1 :
                Double.valueOf(configMap.get("is_show_audio_impower").toString()).intValue());

        // One apply for the whole comment stage, reached only if every put above succeeded.
        commentEditor.apply();
    }

    /**
     * modules_is_update is kept as raw text and parsed later by getModuleUpdateVersion. The other
     * module fields are plain flags, counts and texts.
     */
    public static void saveModuleConfig(Context context, LinkedTreeMap<String, Object> configMap) {

        SharedPreferences.Editor moduleEditor = moduleSharedPreferences.edit();

        // getModuleUpdateVersion parses this text as a JSON object. An absent key stores "", which
        // that method reads as version 0 for every module.
        moduleEditor.putString("modules_is_update", configMap.get("modules_is_update") == null ? "" :
                configMap.get("modules_is_update").toString());

        // Stored fallback 1, the same value getUsedHttps returns before any save.
        moduleEditor.putInt("is_used_https", configMap.get("is_used_https") == null ? 1 :
                Double.valueOf(configMap.get("is_used_https").toString()).intValue());

        moduleEditor.putInt("play_num_exchange_logo", configMap.get("play_num_exchange_logo") == null ? 0 :
                Double.valueOf(configMap.get("play_num_exchange_logo").toString()).intValue());

        moduleEditor.putInt("wechat_login_enable", configMap.get("wechat_login_enable") == null ? 0 :
                Double.valueOf(configMap.get("wechat_login_enable").toString()).intValue());

        moduleEditor.putInt("init_xiaomi_enable", configMap.get("init_xiaomi_enable") == null ? 1 :
                Double.valueOf(configMap.get("init_xiaomi_enable").toString()).intValue());

        moduleEditor.putInt("init_umeng_enable", configMap.get("init_umeng_enable") == null ? 1 :
                Double.valueOf(configMap.get("init_umeng_enable").toString()).intValue());

        moduleEditor.putInt("init_huawei_enable", configMap.get("init_huawei_enable") == null ? 1 :
                Double.valueOf(configMap.get("init_huawei_enable").toString()).intValue());

        // Example: "5.0" stores 5 and an absent key stores 3, matching getEffectivePlay.
        moduleEditor.putInt("effective_play", configMap.get("effective_play") == null ? 3 :
                Double.valueOf(configMap.get("effective_play").toString()).intValue());

        moduleEditor.putInt("ugc_subtitle_newyear_style", configMap.get("ugc_subtitle_newyear_style") == null ? 0 :
                Double.valueOf(configMap.get("ugc_subtitle_newyear_style").toString()).intValue());

        moduleEditor
                .putString("category_level_title_description", configMap.get("category_level_title_description") == null ?
                        "泡吧段位" : configMap.get("category_level_title_description").toString());

        moduleEditor.putInt("is_gesture_guide", configMap.get("is_gesture_guide") == null ? 0 :
                Double.valueOf(configMap.get("is_gesture_guide").toString()).intValue());

        moduleEditor.putString("audio_button_style", configMap.get("audio_button_style") == null ? "" :
                configMap.get("audio_button_style").toString());

        moduleEditor.putInt("audio_button_is_cut_style", configMap.get("audio_button_is_cut_style") == null ? 0 :
                Double.valueOf(configMap.get("audio_button_is_cut_style").toString()).intValue());

        // Fallback 5, matching getAudioButtonCutTime before any save.
        moduleEditor.putInt("audio_button_cut_time", configMap.get("audio_button_cut_time") == null ? 5 :
                Double.valueOf(configMap.get("audio_button_cut_time").toString()).intValue());

        // Fallback 5 when saved, while getDrawActivityDayCount returns 0 when nothing has been
        // saved.
        moduleEditor.putInt("draw_activity_day_count", configMap.get("draw_activity_day_count") == null ? 5 :
                Double.valueOf(configMap.get("draw_activity_day_count").toString()).intValue());

        moduleEditor.putString("audio_activity_url", configMap.get("audio_activity_url") == null ? "" :
                configMap.get("audio_activity_url").toString());

        moduleEditor.apply();

    }

    /**
     * Text fields here are cast to String instead of going through toString(). A non-string value,
     * such as a side_bar given as a list or a number in a text field, throws ClassCastException
     * and leaves the ui and toast files untouched.
     */
    public static void saveUiConfig(Context context, LinkedTreeMap<String, Object> configMap) {

        SharedPreferences.Editor uiEditor = uiSharedPreferences.edit();

        // side_bar holds the JSON text that getSideBarConfigs parses. Storing "" makes that getter
        // fall back to its built-in list.
        uiEditor.putString("side_bar", configMap.get("side_bar") == null ? "" :
                (String) configMap.get("side_bar"));

        uiEditor.putString("login_phone_placeholder", configMap.get("login_phone_placeholder") == null ? "请输入手机号码" :
                (String) configMap.get("login_phone_placeholder"));

        uiEditor.putString("login_captcha_placeholder",
                configMap.get("login_captcha_placeholder") == null ? "请输入短信验证码" :
                        (String) configMap.get("login_captcha_placeholder"));

        uiEditor.putString("login_prompt", configMap.get("login_prompt") == null ? "登录才能查看哦~" :
                (String) configMap.get("login_prompt"));

        uiEditor.putString("video_record_prompt", configMap.get("video_record_prompt") == null ? "单击开始拍摄" :
                (String) configMap.get("video_record_prompt"));

        uiEditor.putString("video_publish_button", configMap.get("video_publish_button") == null ? "发布" :
                (String) configMap.get("video_publish_button"));

        // The stored fallback is 604800, while getVideoSize returns 204800 before any ui save.
        uiEditor.putInt("video_size", configMap.get("video_size") == null ? 604800 :
                Double.valueOf(configMap.get("video_size").toString()).intValue());

        // Stored as text, by default "5,60", with no check of its format. getVideoDuration returns
        // the same default before any save.
        uiEditor.putString("video_duration", configMap.get("video_duration") == null ? "5,60" :
                (String) configMap.get("video_duration"));

        uiEditor.putString("video_duration_loading", configMap.get("video_duration_loading") == null ? "5,300" :
                (String) configMap.get("video_duration_loading"));

        // This fallback differs from the one getCategoryIndexShareText returns before any save.
        // Both contain the "{}" marker.
        uiEditor.putString("category_index_share_text", configMap.get("category_index_share_text") == null ?
                "【{}】| 精彩视频都在这儿" : (String) configMap.get("category_index_share_text"));

        uiEditor.putInt("category_index_share_type", configMap.get("category_index_share_type") == null ? 0 :
                Double.valueOf(configMap.get("category_index_share_type").toString()).intValue());
        // -1 is the stored fallback for auto_play_share_type and also getAutoPlayShareType's
        // fallback.
        uiEditor.putInt("auto_play_share_type", configMap.get("auto_play_share_type") == null ? -1 :
                Double.valueOf(configMap.get("auto_play_share_type").toString()).intValue());

        uiEditor.putInt("unlogin_is_follow_category", configMap.get("unlogin_is_follow_category") == null ? 0 :
                Double.valueOf(configMap.get("unlogin_is_follow_category").toString()).intValue());


        uiEditor.putInt("is_show_audio_mask_btn", configMap.get("is_show_audio_mask_btn") == null ? 1 :
                Double.valueOf(configMap.get("is_show_audio_mask_btn").toString()).intValue());
        uiEditor.putInt("is_show_audio_mask_btn_new", configMap.get("is_show_audio_mask_btn_new") == null ? 0 :
                Double.valueOf(configMap.get("is_show_audio_mask_btn_new").toString()).intValue());

        // Stored fallback 1, the same value getOpenYiDetect returns before any save.
        uiEditor.putInt("open_yi_detect", configMap.get("open_yi_detect") == null ? 1 :
                Double.valueOf(configMap.get("open_yi_detect").toString()).intValue());

        uiEditor.apply();

    }

    /**
     * Every text comes from the nested "toast" map, which is cast with no null check. If it is
     * absent, the first get throws NullPointerException and this last stage is lost, while the
     * five earlier stages stay saved. Entries are cast to String, so a non-string entry throws
     * ClassCastException.
     */
    public static void saveToastConfig(Context context, LinkedTreeMap<String, Object> configMap) {

        SharedPreferences.Editor toastEditor = toastSharedPreferences.edit();

        LinkedTreeMap<String, Object> toastMap = (LinkedTreeMap<String, Object>) configMap.get("toast");

        toastEditor.putString("comment_length_over", toastMap.get("comment_length_over") == null ? "评论已超出最大字数，精简一下吧~" :
                (String) toastMap.get("comment_length_over"));

        toastEditor.putString("comment_add_succ", toastMap.get("comment_add_succ") == null ? "回复成功！" :
                (String) toastMap.get("comment_add_succ"));

        toastEditor.putString("comment_add_fail", toastMap.get("comment_add_fail") == null ? "回复失败，请重试" :
                (String) toastMap.get("comment_add_fail"));

        toastEditor.putString("comment_delete_succ", toastMap.get("comment_delete_succ") == null ? "删除成功！" :
                (String) toastMap.get("comment_delete_succ"));

        toastEditor.putString("comment_delete_fail", toastMap.get("comment_delete_fail") == null ? "删除失败，请重试" :
                (String) toastMap.get("comment_delete_fail"));



        toastEditor.putString("unlock_category_toast", toastMap.get("unlock_category_toast") == null ? "观看本吧满10分钟才可以点亮哦~" :
                (String) toastMap.get("unlock_category_toast"));

        toastEditor.putString("user_login_succ", toastMap.get("user_login_succ") == null ? " 登录成功！" :
                (String) toastMap.get("user_login_succ"));

        toastEditor.putString("user_login_fail", toastMap.get("user_login_fail") == null ? " 登录失败，请重试" :
                (String) toastMap.get("user_login_fail"));


        toastEditor.putString("user_nickname_fail",
                toastMap.get("user_nickname_fail") == null ? "昵称已存在，换一个更独特的吧" :
                        (String) toastMap.get("user_nickname_fail"));

        toastEditor.putString("video_publish_succ", toastMap.get("video_publish_succ") == null ? "发布成功！" :
                (String) toastMap.get("video_publish_succ"));

        toastEditor.putString("video_publish_fail", toastMap.get("video_publish_fail") == null ? "发布失败，请重试" :
                (String) toastMap.get("video_publish_fail"));


        // This stored fallback states a different size limit from getVideoTooLarge's fallback, so
        // which text a user sees depends on whether this stage has ever been saved.
        toastEditor.putString("video_too_large", toastMap.get("video_too_large") == null ? "上传视频不得超过600MB哦~~" :
                (String) toastMap.get("video_too_large"));

        toastEditor.putString("video_too_long", toastMap.get("video_too_long") == null ? "5秒-60秒内的视频才可以上传哦~" :
                (String) toastMap.get("video_too_long"));

        toastEditor.putString("video_too_long_loading",
                toastMap.get("video_too_long_loading") == null ? "5秒-5分钟内的视频才可以上传哦~" :
                        (String) toastMap.get("video_too_long_loading"));

        toastEditor.putString("video_delete_succ", toastMap.get("video_delete_succ") == null ? "删除成功！" :
                (String) toastMap.get("video_delete_succ"));

        toastEditor.putString("video_delete_fail", toastMap.get("video_delete_fail") == null ? "”删除失败，请重试" :
                (String) toastMap.get("video_delete_fail"));




        // The four direction texts are saved with fallbacks that differ from those in
        // getVideoRightNone and getVideoLeftNone, and no getter here reads the top or bottom keys.
        toastEditor.putString("video_right_none", toastMap.get("video_right_none") == null ? "向右查看更多相似内容~" :
                (String) toastMap.get("video_right_none"));

        toastEditor.putString("video_left_none", toastMap.get("video_left_none") == null ? "向下查看更多精彩内容~" :
                (String) toastMap.get("video_left_none"));

        toastEditor.putString("video_top_none", toastMap.get("video_top_none") == null ? "向下查看更多精彩内容~" :
                (String) toastMap.get("video_top_none"));

        toastEditor.putString("video_bottom_none", toastMap.get("video_bottom_none") == null ? "向上查看更多精彩内容~" :
                (String) toastMap.get("video_bottom_none"));

        // Applied only when all toast entries above were read without a throw.
        toastEditor.apply();
    }

    /**
     * -1 means "not read yet". The first getChatGroupMsgCnt call loads the stored value and keeps
     * it for the life of the process, even if saveConfig later writes a new one.
     */
    private static int chatGroupMsgCnt = -1;

    public static int getChatGroupMsgCnt(Context context) {
        // A negative stored value fails this check, so it is read from preferences again on every
        // call instead of being cached.
        if (chatGroupMsgCnt >= 0) {
            return chatGroupMsgCnt;
        }

        chatGroupMsgCnt = mainSharedPreferences.getInt("chat_group_msg_cnt", 20);
        return chatGroupMsgCnt;
    }

    /**
     * Cache for the auto-scroll duration, with the same -1 sentinel and the same
     * stay-for-the-process rule as the message count above.
     */
    private static int chatGroupAutoScrollDuration = -1;

    public static int getChatGroupAutoScrollDuration(Context context) {
        if (chatGroupAutoScrollDuration >= 0) {
            return chatGroupAutoScrollDuration;
        }

        // The fallback 1000 applies only before any main save. After a save without the key,
        // saveMainConfig has stored 10, and that is what gets cached.
        chatGroupAutoScrollDuration = mainSharedPreferences.getInt("chat_group_room_auto_scroll_duration", 1000);
        return chatGroupAutoScrollDuration;
    }

    public static boolean isChatroomFeedKeepaliveOn(Context context) {
        // Only exactly 1 counts as on, so 2 or -1 give false. The value is not cached, so each
        // call sees the latest save.
        return mainSharedPreferences.getInt("chatroom_feed_keepalive_switch", 0) == 1;
    }

    /**
     * The empty string means "not loaded yet", so an empty toast is never kept by this cache.
     */
    private static String chatroomEnterRandomToast = "";

    public static String getChatroomEnterRandomToast(Context context) {
        if (!TextUtils.isEmpty(chatroomEnterRandomToast)) {
            return chatroomEnterRandomToast;
        }

        // The resource default covers a missing key, and the isEmpty check below also replaces a
        // saved empty string, so the cached value is never empty. The resource string is built on
        // every uncached call, even when a saved value exists.
        String toast = mainSharedPreferences.getString("chatroom_enter_random_toast", context.getString(R.string.chatgroup_join_success));
        if (TextUtils.isEmpty(toast)) {
            toast = context.getString(R.string.chatgroup_join_success);
        }

        chatroomEnterRandomToast = toast;
        return chatroomEnterRandomToast;
    }

    /**
     * Holds the folded 0 or 1 result, or -1 before the first read.
     */
    private static int chatMultimediaVisible = -1;

    public static boolean isChatMultimediaVisible(Context context) {
        if (chatMultimediaVisible >= 0) {
            return chatMultimediaVisible == 1;
        }

        // The stored int is folded to 1 or 0 before caching, so the cache is always filled after
        // the first call. A stored 1 gives true; a stored 2 or -1 caches 0 and gives false.
        chatMultimediaVisible = mainSharedPreferences.getInt("chat_multimedia_visible", 1) == 1 ? 1 : 0;
        return chatMultimediaVisible == 1;
    }

    private static int chatroomMultimediaVisible = -1;

    public static boolean isChatroomMultimediaVisible(Context context) {
        if (chatroomMultimediaVisible >= 0) {
            return chatroomMultimediaVisible == 1;
        }

        // Same fold-and-cache rule as the one-to-one chat flag above, applied to the chatroom key.
        chatroomMultimediaVisible = mainSharedPreferences.getInt("chatroom_multimedia_visible", 1) == 1 ? 1 : 0;
        return chatroomMultimediaVisible == 1;
    }

    public static boolean isPrivateChatNativeModel(Context context) {
        // Not cached, so each call reflects the latest saved value. Only exactly 1 returns true.
        return mainSharedPreferences.getInt("private_chat_native_model", 0) == 1;
    }

    private static int chatRoomHistoryList = -1;

    public static boolean isChatRoomHistoryList(Context context) {
        if (chatRoomHistoryList >= 0) {
            return chatRoomHistoryList == 1;
        }

        // Folded and cached like the multimedia flags: a stored 1 gives true for the rest of the
        // process, and anything else gives false.
        chatRoomHistoryList = mainSharedPreferences.getInt("chat_room_history_list", 0) == 1 ? 1 : 0;
        return chatRoomHistoryList == 1;
    }


    public static boolean isSecretChatEntranceOn(Context context) {
        // Any positive value counts as on, unlike the == 1 checks elsewhere: 2 gives true, 0 or -1
        // give false.
        return mainSharedPreferences.getInt("secret_chat_entrance_switch", 0) > 0;
    }

    public static String getAudioButtonTitle(Context context) {
        return mainSharedPreferences.getString("audio_button_title", "嗨~视频这么精彩，不说两句么");
    }


    public static int getApiTotalTimeOut(Context context) {
        // Saved values reach this key only through Integer.valueOf in saveMainConfig, so whatever
        // is stored is a whole number. 10 comes back before any save.
        return mainSharedPreferences.getInt("api_total_time_out", 10);

    }

    public static int getChatMsgTipsInterval(Context context) {
        // Fallback 30 before any save. saveMainConfig stores 5 when the key is absent.
        return mainSharedPreferences.getInt("chat_msg_tips_interval", 30);

    }

    public static boolean isAlipayOn() {
        // Both conditions must hold: PackageChecker.isJarvis() must be true and the stored value
        // must be exactly 1. The package check runs first, so the preferences are not read for
        // other packages.
        return PackageChecker.isJarvis() && mainSharedPreferences.getInt("alipay", 0) == 1;
    }


    public static int getSynchronousTimeInterval(Context context) {
        return mainSharedPreferences.getInt("synchronous_time_interval", 30);
    }

    public static int getBadgeTipsTimesLimit(Context context) {
        return mainSharedPreferences.getInt("badge_tips_times_limit", 3);

    }

    public static int getBadgeTipsInternalLimit(Context context) {
        return mainSharedPreferences.getInt("badge_tips_internal_limit", 10);

    }

    private static int playNumShowAudio = -1;

    /**
     * Cached on first read with the -1 sentinel, like the other int caches. A stored negative
     * value is read again each call.
     */
    public static int getPlayNumShowAudio(Context context) {
        if (playNumShowAudio >= 0) {
            return playNumShowAudio;
        }
        playNumShowAudio = mainSharedPreferences.getInt("play_num_show_audio", 1);
        return playNumShowAudio;
    }

    public static String getAbGroupId(Context context) {
        // Returned as stored text. A number that was saved from the map appears in its printed
        // form, such as "1.0".
        return mainSharedPreferences.getString("ab_group_id", "0");

    }

    public static String getPermissionStorageAb() {
        return mainSharedPreferences.getString("permission_storage_ab", "0");

    }

    public static String getBarSearchAb(Context context) {
        return mainSharedPreferences.getString("bar_search_ab", "0");

    }


    public static String getSydneyOpera() {
        // The fallback is fetched through AppManger on every call, because Java evaluates the
        // argument before getString runs, but it is only returned when no main save has stored a
        // value.
        return mainSharedPreferences.getString("sydney_opera", AppManger.getInstance()
                .getM()
                .getWxSecret());

    }

    public static String getAudioShareIsOn(Context context) {
        return mainSharedPreferences.getString("audio_share_is_on", "1");

    }


    public static String getAudioShareTitle(Context context) {
        return mainSharedPreferences.getString("audio_share_title", "这里有条神点评，一起来听听");

    }

    public static String getAudioShareDesc(Context context) {
        // The app name is looked up through AppInfoUtils on every call for the fallback, even when
        // a saved description exists.
        return mainSharedPreferences.getString("audio_share_desc", "来" + AppInfoUtils.getAppName(context) + "，边看边聊");

    }

    private static int squareLiveTabEnable = -1;

    public static int getSquareLiveTabEnable() {
        if (squareLiveTabEnable >= 0) {
            return squareLiveTabEnable;
        }

        // Read once from the main file and cached. Later saves in the same process are not seen
        // here.
        squareLiveTabEnable = mainSharedPreferences.getInt("square_live_tab_enable", 0);
        return squareLiveTabEnable;
    }

    public static boolean isChatGroupTipsEnabled(Context context) {
        // Fallback 1, meaning enabled, before any save. saveMainConfig stores 0 for an absent key
        // and keeps the old value when the key fails to parse.
        return mainSharedPreferences.getInt("chat_group_tips_enable", 1) == 1;
    }

    public static String getLiveEntranceIcon(Context context) {
        return mainSharedPreferences.getString("live_entrance_icon", "");
    }

    private static int videoPreloadSize = -1;

    public static int getVideoPreloadSize(Context context) {
        if (videoPreloadSize >= 0) {
            return videoPreloadSize;
        }

        // Read once and cached. A stored negative size fails the >= 0 check and is read again on
        // each call.
        videoPreloadSize = mainSharedPreferences.getInt("video_preload_size", 300);
        return videoPreloadSize;
    }

    public static int getVideoGetTimeout(Context context) {
        // Not cached: 10000 before any save, and the saved integer after that.
        return mainSharedPreferences.getInt("video_get_timeout", 10000);
    }

    public static String getLiveTabIcon(Context context) {
        return mainSharedPreferences.getString("live_tab_icon", "");
    }

    public static String getChatTabIcon(Context context) {
        return mainSharedPreferences.getString("chat_tab_icon", "");
    }

    public static String getFeedTabIcon(Context context) {
        return mainSharedPreferences.getString("feed_tab_icon", "");
    }

    public static String getCityTabIcon(Context context) {
        return mainSharedPreferences.getString("city_tab_icon", "");
    }

    public static String getSquareTabIcon(Context context) {
        return mainSharedPreferences.getString("square_tab_icon", "");
    }

    public static String getNearbyTabIcon(Context context) {
        return mainSharedPreferences.getString("nearby_tab_icon", "");
    }

    public static String getActivityIsShowNew(Context context) {
        return activitySharedPreferences.getString("activity_is_show_new", "0");
    }

    private static int chatGroupEditUserDelayTime = -1;

    public static int getChatGroupEditUserDelayTime() {
        if (chatGroupEditUserDelayTime >= 0) {
            return chatGroupEditUserDelayTime;
        }

        // Reads the activity file once and caches. 15 is both this fallback and the one
        // saveActivityConfig stores for an absent key.
        chatGroupEditUserDelayTime = activitySharedPreferences.getInt("chat_group_edit_user_delay_time", 15);
        return chatGroupEditUserDelayTime;
    }

    private static int chatGroupSayHelloDelayTime = -1;

    public static int getChatGroupSayHelloDelayTime() {
        if (chatGroupSayHelloDelayTime >= 0) {
            return chatGroupSayHelloDelayTime;
        }

        // Cached like the edit-user delay above, with the same fallback of 15 in both places.
        chatGroupSayHelloDelayTime = activitySharedPreferences.getInt("chat_group_say_hello_delay_time", 15);
        return chatGroupSayHelloDelayTime;
    }

    public static int getRongcloudEnabled() {
        // Returns the raw int rather than a boolean. 1 both before any save and when the key was
        // absent from the last save.
        return activitySharedPreferences.getInt("is_rongcloud_enabled", 1);
    }

    public static String getMyPurseIsShow() {
        return activitySharedPreferences.getString("my_purse_is_show", "0");

    }

    public static String getFlashLogin() {
        return activitySharedPreferences.getString("flash_login", "0");

    }


    public static int getMessageRedPointVersion(Context context) {
        return activitySharedPreferences.getInt("message_red_point_version", 0);

    }


    public static String getActivityUrl(Context context) {
        // The same default address that saveActivityConfig stores for an absent key, so this never
        // returns null.
        return activitySharedPreferences.getString("activity_url", "https://h5.service.example/activity/");

    }

    public static String getActivityUrlFeed(Context context) {
        // Fallback "" here, versus "0" stored by saveActivityConfig when the key is absent, so the
        // value seen can change from "" to "0" after the first save.
        return activitySharedPreferences.getString("activity_url_feed", "");

    }

    public static int getCacheH5Files(Context context) {
        return activitySharedPreferences.getInt("is_cache_h5_files", 1);

    }


    public static int getOpenTipsCount(Context context) {
        // -1 both before any save and when the key was absent from the last save.
        return activitySharedPreferences.getInt("open_tips_count", -1);

    }

    /** How many times the chat guide is skipped before it shows (ChatManager.isGuideViewIsVisible). */
    public static int getCoupon(Context context) {
        // Reads the coupon key from the activity file. 0 both before any save and for an absent
        // key at save time.
        return activitySharedPreferences.getInt("coupon", 0);
    }

    public static int getAudioShareShowCount(Context context) {
        return activitySharedPreferences.getInt("audio_share_show_count", 2);

    }


    public static String getCommentIsShow(Context context) {
        // "-1" only appears before the comment stage has ever been saved, because
        // saveCommentConfig always writes this key, storing "0" when the map lacks it.
        return commentSharedPreferences.getString("comment_is_show", "-1");

    }


    public static int getCommentRecycleCount(Context context) {
        return commentSharedPreferences.getInt("comment_recycle_count", 1);

    }

    public static int isShowSplashAd() {
        // Despite the is prefix, this method and the four after it return the stored int, not a
        // boolean.
        return commentSharedPreferences.getInt("is_show_splash_ad", 0);

    }

    public static int isSplashAdOnly() {
        return commentSharedPreferences.getInt("is_splash_ad_only", 1);

    }

    public static int isRnOpen() {
        return commentSharedPreferences.getInt("rn_open", 0);

    }

    public static int isRnMyCenterOpen() {
        return commentSharedPreferences.getInt("rn_my_center_open", 0);

    }

    public static int isShareActiveAd() {
        return commentSharedPreferences.getInt("is_share_active_ad", 0);

    }


    public static int getCommentIsHover(Context context) {
        return commentSharedPreferences.getInt("comment_is_hover", 0);

    }

    public static String getApiHostBackup(Context context) {
        // Reopens the comment file by name rather than using commentSharedPreferences. The same
        // name reaches the same file, so this sees the values saveCommentConfig wrote.
        SharedPreferences prefs = AppContextHolder.getAppContext()
                .getSharedPreferences("CLIENT_CONFIG_SP_2",
                        Context.MODE_PRIVATE);
        // This fallback host is returned only while no non-blank api_host_backup has ever been
        // saved, since saveCommentConfig skips blank values.
        return prefs.getString("api_host_backup", "api.service.example");

    }

    public static String getUploadHostBackupOrDefault(Context context) {
        // Same rule for the upload backup: the fallback lasts until a non-blank value has been
        // saved once, and after that a blank value in later maps does not change it.
        return commentSharedPreferences.getString("upload_host_backup", "api-upload.service.example");

    }

    /**
     * Parses the module version text on every call; nothing is cached. Example: stored {"feed": 3,
     * "chat": "2"} gives 3 for "feed", 2 for "chat", since getInt converts numeric strings, and 0
     * for any other name, including a null moduleName.
     */
    public static int getModuleUpdateVersion(Context context, String moduleName) {
        String modulesIsUpdate = moduleSharedPreferences.getString("modules_is_update", "");
        if (TextUtils.isEmpty(modulesIsUpdate)) {
            // Empty text means there are no versions, so every module reads 0 without any parsing.
            return 0;
        }
        Map<String, Integer> modulesMap = new HashMap<>();
        // If parsing fails part way, entries read before the failure stay in the map. If the text
        // is not a JSON object at all, the map stays empty and the result is 0.
        try {
            JSONObject jsonObject = new JSONObject(modulesIsUpdate);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                modulesMap.put(key, jsonObject.getInt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Returning from finally means the method always yields a number. A JSONException is
            // logged, and any other exception thrown in the try block is discarded by this return.
            Integer version = modulesMap.get(moduleName);
            return version == null ? 0 : version.intValue();
        }
    }

    public static int getUsedHttps(Context context) {
        // 1 both before any save and for an absent key at save time. The value is returned as
        // stored, with no reduction to 0 or 1.
        return moduleSharedPreferences.getInt("is_used_https", 1);
    }


    public static int getPlayNumExchangeLogo(Context context) {
        return moduleSharedPreferences.getInt("play_num_exchange_logo", 0);
    }

    public static int getInitXiaomiEnable(Context context) {
        return moduleSharedPreferences.getInt("init_xiaomi_enable", 1);
    }


    public static int getInitUmengEnable(Context context) {
        return moduleSharedPreferences.getInt("init_umeng_enable", 1);
    }


    public static int getInitHuaweiEnable(Context context) {
        return moduleSharedPreferences.getInt("init_huawei_enable", 1);
    }


    public static int getEffectivePlay(Context context) {
        return moduleSharedPreferences.getInt("effective_play", 3);
    }

    private static int squareChatTabEnable = -1;

    public static int getSquareChatTabEnable() {
        if (squareChatTabEnable >= 0) {
            return squareChatTabEnable;
        }

        // Cached from the main file on first call, with the -1 sentinel. A stored -1 would be read
        // again each call.
        squareChatTabEnable = mainSharedPreferences.getInt("square_chat_tab_enable", 0);
        return squareChatTabEnable;
    }

    public static int getVideoLiveAudioShow() {
        // Not cached, so a new save is visible at once. 1 before any save.
        return mainSharedPreferences.getInt("video_live_audio_show", 1);
    }

    public static String getCategoryLevelTitleDescription(Context context) {
        return moduleSharedPreferences.getString("category_level_title_description", "泡吧段位");

    }


    public static int getUgcSubtitleNewyearStyle(Context context) {
        return moduleSharedPreferences.getInt("ugc_subtitle_newyear_style", 0);

    }

    public static boolean isGestureGuide(Context context) {
        // Only exactly 1 returns true. 0 before any save and for an absent key.
        return moduleSharedPreferences.getInt("is_gesture_guide", 0) == 1;
    }

    public static int getAudioButtonIsCutStyle(Context context) {
        return moduleSharedPreferences.getInt("audio_button_is_cut_style", 0);
    }

    public static String getAudioButtonStyle(Context context) {
        return moduleSharedPreferences.getString("audio_button_style", "");
    }

    public static String getAudioActivityUrl(Context context) {
        return moduleSharedPreferences.getString("audio_activity_url", "");
    }


    public static int getAudioButtonCutTime(Context context) {
        return moduleSharedPreferences.getInt("audio_button_cut_time", 5);
    }

    public static int getDrawActivityDayCount(Context context) {
        // Fallback 0 only before any module save. saveModuleConfig stores 5 for an absent key.
        return moduleSharedPreferences.getInt("draw_activity_day_count", 0);
    }


    /**
     * Builds the side bar list from the saved JSON text, or from the built-in array below when
     * nothing non-empty is stored. A new Gson is created on each call and nothing is cached, so
     * every call parses again.
     */
    public static List<SideBarConfig> getSideBarConfigs(Context context) {
        Gson gson = new Gson();
        String sideBarStr = uiSharedPreferences.getString("side_bar", "");
        if (TextUtils.isEmpty(sideBarStr)) {
            // Built-in list used when side_bar is missing or "": a JSON array of entries with text
            // and key fields, one of which (key my_activity) carries a nested config array.
            sideBarStr = "[{\"text\": \"\\u6211\\u7684\\u6d88\\u606f\", \"key\": \"my_message\"}, " +
                    "{\"text\": \"\\u6211\\u7684\\u6536\\u76ca\", \"key\": \"my_expert\"}," +
                    "{\"text\": \"\\u6211\\u7684\\u89c6\\u9891\", \"config\": [{\"text\": \"\\u6211\\u7684\\u89c6\\u9891\", \"key\": \"my_post\"}, {\"text\": \"\\u6211\\u7684\\u56de\\u590d\", \"key\": \"my_reply\"}]," +
                    " \"key\": \"my_activity\"}, " +
                    "{\"text\": \"\\u559c\\u6b22\\u7684\\u89c6\\u9891\", \"key\": \"my_favorite\"}, " +
                    "{\"text\": \"\\u53cd\\u9988\", \"key\": \"feedback\"}, " +
                    "{\"text\": \"\\u8bbe\\u7f6e\", \"key\": \"settings\"}, " +
                    "{\"text\": \"\\u6d3b\\u52a8\", \"key\": \"my_move\"}]";
        }
        // Arrays.asList wraps the parsed array in a fixed-size list, so entries cannot be added or
        // removed. Malformed stored text makes Gson throw; the stack trace is printed and the
        // method returns null.
        try {
            return Arrays.asList(gson.fromJson(sideBarStr, SideBarConfig[].class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static SideBarConfig getMyActivitySideBarConfig(Context context) {

        // Scans the parsed list for the first entry whose key equals "my_activity". The result is
        // null when parsing failed or no entry matches. With the built-in list, this finds the
        // entry that has the nested config.
        List<SideBarConfig> sideBarConfigs = getSideBarConfigs(context);

        if (sideBarConfigs != null) {
            for (SideBarConfig sideBarConfig : sideBarConfigs) {
                // The constant is on the left of equals, so an entry whose key is null is skipped
                // instead of throwing.
                if ("my_activity".equals(sideBarConfig.getKey())) {
                    return sideBarConfig;
                }
            }
        }
        return null;

    }


    public static int getVideoSize(Context context) {
        // Fallback 204800 before any ui save. saveUiConfig stores 604800 for an absent key.
        return uiSharedPreferences.getInt("video_size", 204800);
    }

    public static String getVideoDuration(Context context) {
        return uiSharedPreferences.getString("video_duration", "5,60");

    }

    public static String getCategoryIndexShareText(Context context) {
        // No substitution is made on the "{}" marker here; the text is returned as stored.
        return uiSharedPreferences.getString("category_index_share_text", "{} | 精彩视频都在这儿");

    }

    public static int getCategoryIndexShareType(Context context) {
        return uiSharedPreferences.getInt("category_index_share_type", 0);
    }

    public static int getUnloginIsFollowCategory(Context context) {
        return uiSharedPreferences.getInt("unlogin_is_follow_category", 0);
    }

    public static int getOpenYiDetect(Context context) {
        // 1 both before any ui save and for an absent key at save time.
        return uiSharedPreferences.getInt("open_yi_detect", 1);
    }

    public static String getCommentAddSucc(Context context) {
        return toastSharedPreferences.getString("comment_add_succ", "回复成功！");

    }

    public static String getCommentDeleteSucc(Context context) {
        return toastSharedPreferences.getString("comment_delete_succ", "删除成功！");

    }

    public static String getCommentDeleteFail(Context context) {
        return toastSharedPreferences.getString("comment_delete_fail", "删除失败，请重试");

    }

    public static String getUserLoginSucc(Context context) {
        return toastSharedPreferences.getString("user_login_succ", " 登录成功！");

    }

    public static String getUserLoginFail(Context context) {
        return toastSharedPreferences.getString("user_login_fail", " 登录失败，请重试");

    }

    public static String getVideoPublishSucc(Context context) {
        return toastSharedPreferences.getString("video_publish_succ", "发布成功！");

    }

    public static String getVideoPublishFail(Context context) {
        return toastSharedPreferences.getString("video_publish_fail", "发布失败，请重试");

    }

    public static String getVideoTooLarge(Context context) {
        // Reads the same key as getVideoTooLargeForEdit below. The two differ only in the fallback
        // text returned before the toast stage has been saved.
        return toastSharedPreferences.getString("video_too_large", "上传视频不得超过200MB哦~~");

    }

    public static String getVideoTooLargeForEdit(Context context) {
        // Shares the video_too_large key with getVideoTooLarge, so after any toast save both
        // return the same text.
        return toastSharedPreferences.getString("video_too_large", "编辑视频不得超过200MB哦~~");

    }

    public static String getVideoTooLongLoading(Context context) {
        return toastSharedPreferences.getString("video_too_long_loading", "5秒-5分钟内的视频才可以上传哦~");

    }

    public static String getVideoTooLong(Context context) {
        return toastSharedPreferences.getString("video_too_long", "5秒-60秒内的视频才可以上传哦~");

    }

    public static String getVideoTooLongForEdit(Context context) {
        // Shares the video_too_long key with getVideoTooLong. Only the fallback before the first
        // toast save differs.
        return toastSharedPreferences.getString("video_too_long", "5秒-5分钟内的视频才可以编辑哦~");

    }

    public static String getVideoDeleteSucc(Context context) {
        return toastSharedPreferences.getString("video_delete_succ", "删除成功！");

    }

    public static String getVideoDeleteFail(Context context) {
        return toastSharedPreferences.getString("video_delete_fail", "删除失败，请重试");

    }


    public static String getVideoRightNone(Context context) {
        // This fallback applies only before any toast save. Afterwards the text saveToastConfig
        // stored is returned, its own fallback included.
        return toastSharedPreferences.getString("video_right_none", "此处没有更多视频了，向下查看更多~");

    }


    public static String getVideoLeftNone(Context context) {
        return toastSharedPreferences.getString("video_left_none", "向下或向右看更多内容~");

    }

    private static int allow4gPreload = -1;

    public static int getAllow4gPreload() {
        if (allow4gPreload >= 0) {
            return allow4gPreload;
        }
        // Cached on first read. 1 both before any save and for an absent key at save time.
        allow4gPreload = mainSharedPreferences.getInt("allow_4g_preload", 1);
        return allow4gPreload;
    }

    public static int getAntiAddictionSwitch() {
        return mainSharedPreferences.getInt("anti_addiction_switch", 0);

    }


    public static int getAntiAddictionPopupSwitch() {

        return mainSharedPreferences.getInt("anti_addiction_popup_switch", 0);
    }


    public static int getAntiAddictionDuration() {
        // duration, start_time and end_time are the flattened entries of anti_addiction_item that
        // saveMainConfig writes at the top level of the main file.
        return mainSharedPreferences.getInt("duration", 40);

    }

    public static int getAntiAddictionStartTime() {
        // Example: with nothing saved, this returns 22 and getAntiAddictionEndTime returns 6.
        return mainSharedPreferences.getInt("start_time", 22);

    }

    public static int getAntiAddictionEndTime() {
        return mainSharedPreferences.getInt("end_time", 6);

    }

    public static boolean isCityShow() {
        return mainSharedPreferences.getInt("is_city_show", 0) == 1;
    }

    public static boolean isFeedShow() {
        // The fallback is chosen on each call from PackageChecker.isLazyMelon(): 1 when it is
        // true, 0 otherwise. This matches the value saveMainConfig stores for an absent key.
        return mainSharedPreferences.getInt("is_feed_show", PackageChecker.isLazyMelon() ? 1 : 0) == 1;
    }

    public static boolean isNearbyShow() {
        // Before any save, the fallback is the reverse of isFeedShow's: 0 when
        // PackageChecker.isLazyMelon() is true, 1 otherwise. saveMainConfig stores 1 for an absent
        // key in either package.
        return mainSharedPreferences.getInt("is_nearby_show", PackageChecker.isLazyMelon() ? 0 : 1) == 1;
    }

    public static int getFeedTabShow() {
        // Fallback 30, which is also what getDefaultTab returns before any save.
        return mainSharedPreferences.getInt("feed_tab_show", 30);
    }

    public static boolean isFirstEnterChatRoom() {
        // FIRST_ENTER_CHAT_ROOM is not among the saved config keys. Only setFirstEnterChatRoom
        // writes it, and saveMainConfig's apply leaves it alone because an editor only changes the
        // keys it puts.
        return mainSharedPreferences.getInt("FIRST_ENTER_CHAT_ROOM", 0) == 1;
    }

    public static void setFirstEnterChatRoom(Context context) {
        SharedPreferences.Editor editor = mainSharedPreferences.edit();
        editor.putInt("FIRST_ENTER_CHAT_ROOM", 1);
        // commit writes synchronously and returns a success flag that is ignored here. Unlike the
        // save stages, this call blocks until the write ends.
        editor.commit();
    }

    public static int getUserIncentiveInterval() {
        return mainSharedPreferences.getInt("user_incentive_interval", 1);
    }

    public static int getMineH5CardHeight() {
        return mainSharedPreferences.getInt("mine_h5_card_height", 457);
    }

    public static String getMineH5Url() {
        return mainSharedPreferences.getString("mine_h5_url", "my_task");
    }

    private static int h264HdOn = -1;

    public static int getH264HdOn() {
        if (h264HdOn >= 0) {
            return h264HdOn;
        }

        // The fallback 1 applies only before any main save, and the first value read is cached for
        // the process.
        h264HdOn = mainSharedPreferences.getInt("h264_hd_on", 1);
        return h264HdOn;
    }

    public static boolean isSquareShow(){
        return mainSharedPreferences.getInt("is_square_show", 1) == 1;
    }

    /**
     * Key constant shared by getTabSquareName and getSquareTitle, so both return the same saved
     * text.
     */
    private static final String tabSquareName = "tab_square_name";

    public static String getTabSquareName(){
        // The fallback covers only the time before any save. saveMainConfig replaces a null or
        // empty name with the same text, so this never returns "".
        return mainSharedPreferences.getString(tabSquareName, "广场");
    }

    private static final String tabGroupName = "tab_group_name";

    public static String getTabGroupName(){
        return mainSharedPreferences.getString(tabGroupName, "群聊");
    }

    private static final String SQUARE_TREND_ENABLE = "square_trend_enable";

    public static boolean isSquareTrendEnable(){
        // Only exactly 1 returns true. 0 before any save and for an absent key.
        return mainSharedPreferences.getInt(SQUARE_TREND_ENABLE, 0) == 1;
    }

    private static final String tabNearbyName = "tab_nearby_name";

    public static String getTabNearbyName(){
        return mainSharedPreferences.getString(tabNearbyName, "附近的人");
    }

    public static boolean isShowMoreTopics() {
        return mainSharedPreferences.getInt("is_show_more_topics", 1) == 1;
    }

    public static boolean isPreInitRongcloud() {
        // Reopens the activity file by name on each call instead of using
        // activitySharedPreferences. Both reach the same file, so the result matches.
        return AppContextHolder.getAppContext()
                .getSharedPreferences("CLIENT_CONFIG_SP_1", Context.MODE_PRIVATE)
                .getInt("pre_init_rongcloud", 0) == 1;
    }



    private static int preloadSmooth = -1;

    public static int getPreloadSmooth() {
        if (preloadSmooth >= 0) {
            return preloadSmooth;
        }

        // The first call reads the activity file by name and caches the result. A stored negative
        // value is read again each time.
        preloadSmooth = AppContextHolder.getAppContext()
                .getSharedPreferences("CLIENT_CONFIG_SP_1", Context.MODE_PRIVATE)
                .getInt("preload_smooth", 0);
        return preloadSmooth;
    }


    private static int preloadBufferingProgress = -1;

    public static int getPreloadBufferingProgress() {
        if (preloadBufferingProgress >= 0) {
            return preloadBufferingProgress;
        }

        // Fallback 80, the same value saveActivityConfig stores for an absent key. Cached after
        // the first read.
        preloadBufferingProgress = AppContextHolder.getAppContext()
                .getSharedPreferences("CLIENT_CONFIG_SP_1", Context.MODE_PRIVATE)
                .getInt("preload_buffering_progress", 80);
        return preloadBufferingProgress;
    }

    private static int videoPreloadMinSpeed = -1;

    public static int getVideoPreloadMinSpeed() {
        if (videoPreloadMinSpeed >= 0) {
            return videoPreloadMinSpeed;
        }

        // Fallback 250, cached after the first read, like the other preload values.
        videoPreloadMinSpeed = AppContextHolder.getAppContext()
                .getSharedPreferences("CLIENT_CONFIG_SP_1", Context.MODE_PRIVATE)
                .getInt("video_preload_min_speed", 250);
        return videoPreloadMinSpeed;
    }

    public static boolean isWechatBindPhone() {
        // True only when the stored value is 0. Before any save, the fallback 1 gives false; after
        // a save without the key, saveMainConfig has stored 0 and this returns true.
        return mainSharedPreferences.getInt("wechat_bind_phone", 1) == 0;
    }


    public static int getMaxValue(Context context) {
        // Returns the constant 999 whatever the context or stored data. The three methods below
        // likewise return fixed values.
        return 999;
    }

    public static int getDefaultZeroValue() {
        return 0;
    }

    public static boolean isAlwaysTrue(Context context) {
        return true;
    }


    public static boolean isFeatureDisabled() {
        return false;
    }

    /**
     * The API host (host[:port]) that BaseUrl builds the request URL from.
     */
    public static String getUploadHost(Context context) {
        // Reads upload_host from the comment file. None of the save methods here writes that key,
        // so saveConfig never changes what this returns.
        return commentSharedPreferences.getString("upload_host", "api-upload.service.example");
    }

    public static String getUploadHostBackup(Context context) {
        // Delegates to getUploadHostBackupOrDefault, so both names give the same backup host and
        // fallback.
        return getUploadHostBackupOrDefault(context);
    }

    public static int getChatGroupSwitch() {
        // Raw group_entrance_switch value. 0 both before any save and for an absent key.
        return mainSharedPreferences.getInt("group_entrance_switch", 0);
    }

    public static String getChatTitle() {
        // Reads the same key as getTabGroupName with the same fallback, so the two always agree.
        return mainSharedPreferences.getString("tab_group_name", "群聊");
    }

    public static String getSquareTitle() {
        return mainSharedPreferences.getString(tabSquareName, "广场");
    }

    public static String getNearByTitle() {
        // Same key and fallback as getTabNearbyName, so both return identical text.
        return mainSharedPreferences.getString("tab_nearby_name", "附近的人");
    }

    public static String getNearByTabIcon(Context context) {
        return getNearbyTabIcon(context);
    }

    /**
     * The tab selected at start: 10 live, 20 chat, 30 feed, 40 city, 50 square, 60 nearby.
     */
    public static int getDefaultTab() {
        // Same value as getFeedTabShow: the saved feed_tab_show, or 30 before any save.
        return getFeedTabShow();
    }

    public static int getLiveStartShow() {
        return mainSharedPreferences.getInt("is_live_start_show", 0);
    }

    public static int getLiveSwitch() {
        // Raw live_start_switch value. 1 both before any save and for an absent key.
        return mainSharedPreferences.getInt("live_start_switch", 1);
    }

    public static int getMineWebSwitch() {
        return mainSharedPreferences.getInt("mine_h5_switch", 0);
    }

    public static int getMineWebHeight() {
        // These two delegate to the mine_h5 getters, returning 457 and "my_task" before any save.
        return getMineH5CardHeight();
    }

    public static String getMineWebUrl() {
        return getMineH5Url();
    }

    public static int getMyRedCornerVersion(Context context) {
        // my_red_corner_version is not written by any save method here, so saveConfig does not
        // change this result.
        return mainSharedPreferences.getInt("my_red_corner_version", 0);
    }

    public static int getOfflineCacheSwitch(Context context) {
        // offline_cache_switch is also never written by saveModuleConfig, so this keeps returning
        // its fallback 0 across saves.
        return moduleSharedPreferences.getInt("offline_cache_switch", 0);
    }

    public static boolean isBindSkippable() {
        // Negation of isWechatBindPhone, so true when the stored bind-phone flag is anything but
        // 0, including the fallback 1 before any save.
        return !isWechatBindPhone();
    }

    public static boolean isCityEnabled() {
        // This method and the next three are aliases. Each delegates to the matching show getter
        // above with no added logic.
        return isCityShow();
    }

    public static boolean isFeedEnabled() {
        return isFeedShow();
    }

    public static boolean isNearByEnabled() {
        return isNearbyShow();
    }

    public static boolean isSquareEnabled() {
        return isSquareShow();
    }

    public static boolean isVcRecommendEnabled() {
        // Reads vc_is_show_topic_rank from the activity file; only exactly 1 returns true.
        return activitySharedPreferences.getInt("vc_is_show_topic_rank", 0) == 1;
    }

    /** The share type after which a video's voice comments play by themselves; -1 for none. */
    public static int getAutoPlayShareType(Context context) {
        // -1 applies before any ui save and is also what saveUiConfig stores for an absent key.
        return uiSharedPreferences.getInt("auto_play_share_type", -1);
    }
}
