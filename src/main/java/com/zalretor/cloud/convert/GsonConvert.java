/*
 * Implements AbsConvert's JSON conversions by delegating to one Gson instance; fromJson takes a
 * Type, so generic targets can be parsed.
 */
package com.zalretor.cloud.convert;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonConvert extends AbsConvert{

  private Gson gson;

  public GsonConvert() {
    this.gson = new Gson();
  }

  @Override
  public <T> T fromJson(String json, Type type) {
    return gson.fromJson(json, type);
  }

  @Override
  public String toJson(Object src) {
    return gson.toJson(src);
  }
}
