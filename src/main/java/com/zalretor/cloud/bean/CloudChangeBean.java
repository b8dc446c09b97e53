package com.zalretor.cloud.bean;

/**
 * Posted to Cloud's subscribers after a level-1 fetch changed settings; holds the keys written.
 */
public class CloudChangeBean {
  private String[] keys;

  public String[] getKeys() {
    return keys;
  }

  public void setKeys(String[] keys) {
    this.keys = keys;
  }
}
