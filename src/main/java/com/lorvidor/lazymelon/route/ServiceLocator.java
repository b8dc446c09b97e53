/*
 * Maps service interfaces to ARouter paths in a static table filled when the class loads;
 * getService resolves an interface by navigating to its path and casting the result.
 */
package com.lorvidor.lazymelon.route;

import com.lorvidor.lazymelon.feed.api.VideoHotTopicService;
import com.lorvidor.lazymelon.feed.api.VideoPreloadService;
import com.lorvidor.lazymelon.feed.api.VideoService;
import com.lorvidor.lazymelon.feed.api.VideoShareService;
import com.lorvidor.lazymelon.user.UserService;
import com.lorvidor.lazymelon.user.growth.UserGrowthService;

import java.util.HashMap;

public final class ServiceLocator {

    private static final HashMap<Class, String> services = new HashMap<>();

    static {
        services.put(UserService.class, "/service/user");
        services.put(UserGrowthService.class, "/service/user/growth");

        services.put(VideoService.class, "/service/video");
        services.put(VideoShareService.class, "/service/video/share");
        services.put(VideoPreloadService.class, "/service/video/preload");
        services.put(VideoHotTopicService.class, "/service/video/hot/topic");
    }

    /**
     * The class must be one of the six keys registered above; the cast is unchecked, so a route
     * bound to the wrong type fails only where the caller uses the result.
     */
    public static <T> T getService(Class<T> clz) {
        return (T) com.alibaba.android.arouter.launcher.ARouter.getInstance().build(services.get(clz)).navigation();
    }
}
