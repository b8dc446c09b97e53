package com.zalretor.cloud.store;

/**
 * Wraps a value's JSON text for writing to a file.
 */
public class StoreHolder {
  private String data;

  public StoreHolder(String data) {
    this.data = data;
  }

  public String getData() {
    return data;
  }
}
