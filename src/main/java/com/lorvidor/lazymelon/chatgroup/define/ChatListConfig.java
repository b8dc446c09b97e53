/*
 * Serializable feature flags for a chat list, built with chained setters and passed to the list
 * fragment through a Bundle. Simple reply mode does not clear the stored pop and panel flags; it
 * masks them when they are read, so turning the mode off brings back whatever was set before.
 */
package com.lorvidor.lazymelon.chatgroup.define;

import java.io.Serializable;

public class ChatListConfig implements Serializable {

  private boolean functionPopEnable = false; // 弹出功能选择框
  private boolean functionPanelEnable = false; // 显示功能 panel
  private boolean reportEnable = false; // 是否可以举报
  private boolean isSimpleReplyMode = false; // 简单回复模式，功能弹框和功能 panel 不可用
  private boolean isSupportRank = false; // 支持排行
  private boolean isSupportFlower = false; // 支持给浇花操作



  public boolean isSupportRank() {
    return isSupportRank;
  }

  public ChatListConfig setSupportRank(boolean supportRank) {
    isSupportRank = supportRank;
    return this;
  }

  public boolean isFunctionPanelEnable() {
    // Example: setFunctionPanelEnable(true).setSimpleReplyMode(true) reads false here, and reads
    // true again after setSimpleReplyMode(false).
    return functionPanelEnable && !isSimpleReplyMode;
  }

  public ChatListConfig setFunctionPanelEnable(boolean functionPanelEnable) {
    this.functionPanelEnable = functionPanelEnable;
    return this;
  }

  public boolean isFunctionPopEnable() {
    // Same masking as the panel flag: true only when the pop flag is set and simple reply mode is
    // off.
    return functionPopEnable && !isSimpleReplyMode;
  }

  public ChatListConfig setFunctionPopEnable(boolean functionPopEnable) {
    this.functionPopEnable = functionPopEnable;
    return this;
  }

  public boolean isReportEnable() {
    return reportEnable;
  }

  public ChatListConfig setReportEnable(boolean reportEnable) {
    this.reportEnable = reportEnable;
    return this;
  }

  public boolean isSimpleReplyMode() {
    return isSimpleReplyMode;
  }

  public ChatListConfig setSimpleReplyMode(boolean simpleReplyMode) {
    isSimpleReplyMode = simpleReplyMode;
    return this;
  }

  public boolean isSupportFlower() {
    return isSupportFlower;
  }

  public ChatListConfig setSupportFlower(boolean supportFlower) {
    isSupportFlower = supportFlower;
    return this;
  }
}
