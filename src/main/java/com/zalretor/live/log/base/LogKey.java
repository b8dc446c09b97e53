/*
 * Groups, as nested enums, the fixed value sets for the source fields of various live-room log
 * events. The constants are spelled in lowercase, so name() yields plain text that a caller could
 * pass to a setter such as setSource.
 */
package com.zalretor.live.log.base;

public class LogKey {

    public enum SHARE_CLK_SOURCE {
        wechat,
        moment,
    }

    public enum STREAM_GIFT_LAYER_SHOW_SOURCE {
        gift_icon,
        author_card,
        list_compete,
    }

    public enum STREAM_ADD_CREDIT_CLK_SOURCE {
        gift_layer,
        pop_up,
    }

    /**
     * Has the same constants as STREAM_ADD_CREDIT_CLK_SOURCE but is a separate type, so a value of
     * one cannot be passed where the other is expected.
     */
    public enum STREAM_CREDIT_PAGE_SHOW_SOURCE {
        gift_layer,
        pop_up
    }

    public enum STREAM_AVATAR_CLK_SOURCE {
        streamer
    }

    public enum STREAM_NAME_CLK_SOURCE {
        audience
    }

    public enum STREAM_NAMECARD_CLK_SOURCE {
        author_page,
        gift
    }

    public enum STREAM_ROOM_WATCH_SOURCE {
        watch_button,
        watch_quit
    }

    public enum STREAM_ROOM_QUIT_SOURCE {
        direct_quit,
        watch_quit,
        home,
        updown_quit,
        fans_quit
    }

    public enum FOLLOW_SOURCE {
        stream_room_audience_card,
        stream_room_audience_list,
        watch_button,
        watch_quit,
        watch_too,
        stream
    }

    public enum ROOM_SLIDE_SOURCE {
        up,
        down,
        right,
        left
    }
}
