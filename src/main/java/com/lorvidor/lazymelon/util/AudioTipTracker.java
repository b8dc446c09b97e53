/*
 * Records ids in a list shared through one instance and posts an AudioTipEvent on the default
 * EventBus when the list reaches six entries; clear empties it so counting starts over.
 */
package com.lorvidor.lazymelon.util;

import com.zalretor.comment.eventbus.AudioTipEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AudioTipTracker {

    List<Long> watchedIds = new ArrayList<>();

    private static AudioTipTracker instance = new AudioTipTracker();

    public static AudioTipTracker getInstance() {
        return instance;
    }

    public boolean contains(long id) {
        return watchedIds.contains(id);
    }

    public void add(long id) {
        if (!contains(id)) {
            watchedIds.add(id);
        }
        // This check runs after every add, including a repeated id. While the list holds exactly
        // six ids, each further call with a known id posts the event again. A seventh distinct id
        // moves the size past six and stops the posts.
        if (watchedIds.size() == 6) {
            EventBus.getDefault().post(new AudioTipEvent());
        }
    }

    public void clear() {
        if (watchedIds != null && watchedIds.size() > 0) {
            watchedIds.clear();
        }
    }

}
