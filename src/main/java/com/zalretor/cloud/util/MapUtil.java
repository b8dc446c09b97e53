/*
 * Keeps two process-wide string caches, a high map and a normal map. Each map is seeded with its
 * request-cache key mapped to an empty string, so that key is present even when nothing else is
 * stored, and the clear methods restore that seed. The two reflective lookups turn a lower- or
 * mixed-case name into a SettingKey constant on CloudConstants. They then ask SettingUtil for that
 * key's default value or its options.
 */
package com.zalretor.cloud.util;

import com.zalretor.cloud.bean.SettingKey;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MapUtil {

    public static final String SP_HIGH_KEY = "sp_high_key";
    public static final String SP_NORMAL_KEY = "sp_normal_key";

    public static final String REQUEST_HiGH_CACHE_KEY = "request_cache_high_key";
    public static final String REQUEST_NORMAL_CACHE_KEY = "request_cache_normal_key";

    /**
     * Both maps are public and static, so every caller in the process reads and writes the same
     * instances.
     */
    public static Map<String, Object> highMap = new HashMap<>();
    public static Map<String, Object> normalMap = new HashMap<>();

    static {
        highMap.put(REQUEST_HiGH_CACHE_KEY,"");
        normalMap.put(REQUEST_NORMAL_CACHE_KEY,"");
    }

    public static boolean isHighKey(String key) {
        return highMap.containsKey(key);
    }

    public static void storeHighValue(String key, String value) {
        if (highMap.containsKey(key)) {
            highMap.remove(key);
        }
        highMap.put(key, value);
    }

    public static void clearHighValue() {
        if (highMap != null) {
            highMap.clear();
            // Re-adding the seed after clearing keeps isHighKey(REQUEST_HiGH_CACHE_KEY) true.
            highMap.put(REQUEST_HiGH_CACHE_KEY,"");
        }
    }

    public static void clearNormalValue() {
        if (normalMap != null) {
            normalMap.clear();
            // Same reseeding as the high map, so the normal map never stays empty after a clear.
            normalMap.put(REQUEST_NORMAL_CACHE_KEY,"");
        }
    }

    public static void clearAllValue() {
        clearHighValue();
        clearNormalValue();
    }

    public static void storeNormalValue(String key, String value) {
        if (normalMap.containsKey(key)) {
            normalMap.remove(key);
        }
        normalMap.put(key, value);
    }

    // Looks up the upper-cased key as a SettingKey constant in CloudConstants via reflection
    public static Object getDefault(String key) {

        // Stays the empty string when the class or field is missing or the field is not a
        // SettingKey, and also on any exception, because the catch ignores it.
        Object result = "";

        try {
            Class clz = Class.forName("com.zalretor.cloud.constant.CloudConstants");
            // Locale.ROOT keeps the upper-casing independent of the device locale, so "abc_def"
            // always becomes the field name ABC_DEF.
            Field field = clz.getDeclaredField(key.toUpperCase(Locale.ROOT));

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            final Class<?> type = field.getType();

            if (type == SettingKey.class) {
                // The field is static, so the object passed to get is ignored.
                final SettingKey settingKey = (SettingKey) field.get(clz);
                result = SettingUtil.getDefaultValue(settingKey);
            }

        } catch (Exception e) {

        }

        return result;
    }

    public static String[] getAbOptions(String key) {
        try {
            Class clz = Class.forName("com.zalretor.cloud.constant.CloudConstants");
            Field field = clz.getDeclaredField(key.toUpperCase(Locale.ROOT));

            if (!field.isAccessible()) {
                field.setAccessible(true);
            }

            final Class<?> type = field.getType();

            if (type == SettingKey.class) {
                final SettingKey settingKey = (SettingKey) field.get(clz);
                return SettingUtil.getAbOptions(settingKey);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the field is missing or is not a SettingKey, or on any exception, so
        // callers receive null rather than an array.
        return null;
    }

}
