/*
 * Message envelope carrying a sender UserBean, an action code from Action, and an untyped extra
 * payload.
 */
package com.zalretor.android.lib.jarvis.agora;

import com.zalretor.android.lib.jarvis.api.UserBean;

public class LiveMessage {

  public UserBean role;
  public int      action;
  public Object   extra;

  /**
   * Codes start at 1, so an unset action field (0) matches none of them.
   */
  public interface Action {

    /*
    突袭
     */
    int rob = 1;
    int send = 2;
    int chat = 3;
    /*准备*/
    int ready = 4;
    /*加入room*/
    int join = 5;
    int check = 6;
    /*退出*/
    int quit = 7;
  }
}
