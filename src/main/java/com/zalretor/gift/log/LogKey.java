/*
 * Groups enums of source constants, one enum per stream event name; the constants are lowercase,
 * so name() yields the exact text written here.
 */
package com.zalretor.gift.log;

public class LogKey {

  public enum STREAM_AVATAR_CLK_SOURCE {
    streamer
  }

  public enum STREAM_NAME_CLK_SOURCE {
    audience
  }

  public enum STREAM_ROOM_QUIT_SOURCE {
    direct_quit, watch_quit, home
  }

  public enum STREAM_ROOM_WATCH_SOURCE {
    watch_button, watch_quit
  }

  public enum STREAM_GIFT_LAYER_SHOW_SOURCE {
    gift_icon, author_card
  }

  public enum STREAM_ADD_CREDIT_CLK_SOURCE {
    gift_layer, pop_up
  }

  public enum STREAM_CREDIT_PAGE_SHOW_SOURCE {
    gift_layer, pop_up
  }

  public enum STREAM_NAMECARD_CLK_SOURCE {
    author_page, gift
  }
}
