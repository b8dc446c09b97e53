/*
 * Keeps volume listeners in four maps: one keyed by string tag, one by feed video id, and one
 * single active and one single pinned listener. notifyTagVolumeChanged informs the tag listeners,
 * passing the id parsed from each tag, and the active listener. notifyFeedVolumeChanged informs
 * the feed listeners and the pinned one. Registration and notify methods are synchronized on the
 * registry; the clearing methods rely on the concurrent maps alone.
 */
package com.lorvidor.lazymelon.ui.feed;

import android.text.TextUtils;

import com.lorvidor.lazymelon.ui.core.VolumeChangeListener;

import java.util.concurrent.ConcurrentHashMap;

public class VolumeListenerRegistry {

    private static final VolumeListenerRegistry instance = new VolumeListenerRegistry();
    private ConcurrentHashMap<String, VolumeChangeListener> tagListeners = new ConcurrentHashMap<>(5);
    private ConcurrentHashMap<Long, VolumeChangeListener> feedListeners = new ConcurrentHashMap<>(5);
    private ConcurrentHashMap<Long, VolumeChangeListener> activeListeners = new ConcurrentHashMap<>(5);
    private ConcurrentHashMap<Long, VolumeChangeListener> pinnedListeners = new ConcurrentHashMap<>(5);

    private VolumeListenerRegistry() {
    }

    public static VolumeListenerRegistry getInstance() {
        return instance;
    }

    public synchronized void addTagListener(String tag, VolumeChangeListener listener) {
        tagListeners.put(tag, listener);
    }

    public synchronized void addFeedListener(long vid, VolumeChangeListener listener) {
        feedListeners.put(vid, listener);
    }

    public synchronized void setPinnedListener(long vid, VolumeChangeListener listener) {
        // Clearing before the put keeps at most one pinned listener, so a new vid replaces the old
        // one.
        pinnedListeners.clear();
        pinnedListeners.put(vid, listener);
    }

    public synchronized void removeTagListener(String tag) {
        tagListeners.remove(tag);
    }

    public synchronized void removeFeedListener(long vid) {
        feedListeners.remove(vid);
    }

    public synchronized void setActiveListener(long vid, VolumeChangeListener listener) {
        // Same single-slot rule as the pinned map: registering a new active listener drops the
        // previous one.
        activeListeners.clear();
        activeListeners.put(vid, listener);
    }

    public synchronized void notifyTagVolumeChanged(boolean isVolOpen) {
        for (String tag : tagListeners.keySet()) {
            // For example, tag "123_feed" is reported with id 123, and a tag without an underscore
            // with -1.
            tagListeners.get(tag).onVolumnChange(parseIdFromKey(tag), isVolOpen);
        }
        for (long id : activeListeners.keySet()) {
            activeListeners.get(id).onVolumnChange(id, isVolOpen);
        }
    }

    // Keys have the form "<id>_..."; returns -1 when no id can be read.
    private long parseIdFromKey(String key) {
        if (!TextUtils.isEmpty(key) && key.contains("_")) {
            // Takes the text before the first underscore, so "12_3_x" yields 12, while "x_1" fails
            // to parse, prints the exception and yields -1.
            String idStr = key.substring(0, key.indexOf("_"));
            try {
                return Long.parseLong(idStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public synchronized void notifyFeedVolumeChanged(boolean isVolOpen) {
        for (long vid : feedListeners.keySet()) {
            feedListeners.get(vid).onVolumnChange(vid, isVolOpen);
        }
        for (long vid : pinnedListeners.keySet()) {
            pinnedListeners.get(vid).onVolumnChange(vid, isVolOpen);
        }
    }

    /**
     * Empties only the two single-slot maps; tag and feed listeners stay registered.
     */
    public void clearActiveListeners() {
        activeListeners.clear();
        pinnedListeners.clear();
    }

    public void clearAllListeners() {
        tagListeners.clear();
        feedListeners.clear();
        clearActiveListeners();
    }

    /**
     * Mutes (true) or unmutes the tagged feed videos and the active one, as a bullet comment
     * starts or stops.
     */
    public void setMute(boolean isMute) {
        // Only tag listeners and the active listener are notified here; feed and pinned listeners
        // are not.
        notifyTagVolumeChanged(isMute);
    }
}
