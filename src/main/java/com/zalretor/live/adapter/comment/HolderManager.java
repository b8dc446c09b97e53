package com.zalretor.live.adapter.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalretor.android.jarvis.R;
import com.zalretor.live.network.entity.live_msg.LiveMsgType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Which message types the comment list shows, and the holder class of each: a holder names its
 * type with @LiveMsgType; text danmu and gifts use the plain CommentBaseHolder.
 */
public class HolderManager {

    private static final Class<?>[] HOLDERS = {NormalAudioHolder.class, NoticeHolder.class, ShareHolder.class,
            StarHolder.class, WelcomeHolder.class};
    private static final Map<String, Class<? extends CommentBaseHolder>> holders = new HashMap<>();
    private static final List<String> types = new ArrayList<>();

    public static synchronized void init() {
        if (!holders.isEmpty()) {
            return;
        }
        for (Class<?> holder : HOLDERS) {
            register(holder.getAnnotation(LiveMsgType.class).value(), holder.asSubclass(CommentBaseHolder.class));
        }
        register("live_voice_danmu_payed", NormalAudioHolder.class);
        register("live_danmu", CommentBaseHolder.class);
        register("live_gift", CommentBaseHolder.class);
        register("live_gift_special", CommentBaseHolder.class);
    }

    private static void register(String type, Class<? extends CommentBaseHolder> holder) {
        holders.put(type, holder);
        types.add(type);
    }

    public static boolean containsType(String type) {
        return type != null && holders.containsKey(type);
    }

    /** The view type of a message type: its place in the registry, -1 if unknown. */
    static int viewType(String type) {
        return types.indexOf(type);
    }

    static CommentBaseHolder create(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_item_comment, parent, false);
        Class<? extends CommentBaseHolder> holder = viewType < 0 ? CommentBaseHolder.class
                : holders.get(types.get(viewType));
        try {
            return holder.getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
