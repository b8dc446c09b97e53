/*
 * Keeps each logged-in user's recently sent emojis, newest first, in a static in-memory map. The
 * list is also saved to SharedPreferences as Gson JSON under a key built from the user id.
 * addToHistory stamps the entity with the current time, moves it to the front, trims the list and
 * saves it. getHistory returns the in-memory copy when one exists and otherwise parses the stored
 * JSON. For logged-out users nothing is recorded and an empty list is returned.
 */
package com.zalretor.emoji.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvidor.lazymelon.commonlib.PrefsStore;
import com.lorvidor.lazymelon.commonlib.UserInfoManager;
import com.zalretor.android.lib.AppManger;
import com.zalretor.emoji.data.EmojiEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 描述: 最近使用的表情的历史记录; 存储位置 sp
 * <p>
 */
public class EmojiHistoryCache {

    /**
     * Maps each per-user key to that user's list. getHistory clears the whole map once it holds
     * more than five users.
     */
    private static final HashMap<String, List<EmojiEntity>> cacheMap = new HashMap<>();

    private static String getCacheKey() {
        return "EMOJI_KEY_QWERTYUIOP_" + UserInfoManager.getUserId(AppManger.getInstance().getApp());
    }

    public static void addToHistory(EmojiEntity entity) {
        if (entity == null) {
            return;
        }
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            return;
        }
        entity.setTime(System.currentTimeMillis());

        String key = getCacheKey();
        List<EmojiEntity> list = cacheMap.get(key);
        // An empty in-memory list is treated as missing, and the stored copy is loaded instead.
        if (list == null || list.isEmpty()) {
            list = getHistory(); // 优先使用内存中的缓存 不行再去sp中拿
        }

        if (list == null) {
            list = new ArrayList<>();
            list.add(entity);
        } else if (list.isEmpty()) {
            list.add(entity);
        } else {
            // remove(entity) drops an earlier equal entry, so re-sending an emoji moves it rather
            // than duplicating it.
            list.remove(entity);
            list.add(entity);

            // Sorts by time, descending, so the entity stamped just now comes first. For example,
            // times 100, 300, 200 become 300, 200, 100.
            Collections.sort(list, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTime((EmojiEntity) o1, (EmojiEntity) o2);
                }

                public int compareByTime(EmojiEntity first, EmojiEntity second) {
                    long diff = first.getTime() - second.getTime();
                    if (diff > 0) {
                        return -1;
                    } else if (diff < 0) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        // Drops the last and oldest entry. Each call adds one item, so removing one keeps the list
        // at 40 at most: 41 becomes 40.
        if (list.size() > 40) {
            list.remove(list.size() - 1);
        }
        cacheMap.put(key, list);

        // getHistory reads this back from the preferences file named by key, under the entry key.
        PrefsStore.putStringInApp(key, key, new Gson().toJson(list));
    }

    public static List<EmojiEntity> getHistory() {
        if (!UserInfoManager.isLogin(AppManger.getInstance().getApp())) {
            return new ArrayList<>();
        }

        // Clearing the whole map bounds memory across account switches. The current user's list
        // then reloads from storage.
        if (cacheMap.size() > 5) {
            cacheMap.clear();
        }

        String key = getCacheKey();
        List<EmojiEntity> result = cacheMap.get(key);
        if (result != null && !result.isEmpty()) {
            return result;
        }

        String raw = AppManger.getInstance().getApp().getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, "");
        if (TextUtils.isEmpty(raw)) {
            return new ArrayList<>();
        }

        // The parsed list is not put into cacheMap here; addToHistory stores it in memory on the
        // next send.
        List<EmojiEntity> fromSp = new Gson().fromJson(raw, new TypeToken<List<EmojiEntity>>() {
        }.getType());
        return fromSp;
    }
}
