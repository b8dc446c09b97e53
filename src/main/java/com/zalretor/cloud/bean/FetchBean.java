/*
 * Request body for a cloud config fetch; Gson serializes its one field, so level 1 becomes
 * {"config_level":1}.
 */
package com.zalretor.cloud.bean;

public class FetchBean {

  private int config_level;

  public FetchBean(int config_level) {
    this.config_level = config_level;
  }

  public int getConfig_level() {
    return config_level;
  }

  public void setConfig_level(int config_level) {
    this.config_level = config_level;
  }
}
