/*
 * Describes one typed setting: its name, default value, description, value type and an optional
 * list of allowed option strings. Constructors that take a default infer the type from the
 * default's runtime class, while constructors that take a type leave the default null; all of them
 * chain into the private constructor.
 */
package com.zalretor.cloud.bean;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SettingKey<T> {

  private String name;
  private String[] option;
  private T defaultValue;
  private String description;
  private Class<T> type;

  public SettingKey(String name, @NonNull T defaultValue) {
    this(name, defaultValue, "");
  }

  /**
   * defaultValue must be non-null because getClass is called on it; new SettingKey<>("x", 5) gets
   * Integer.class as its type and "" as its description.
   */
  public SettingKey(String name, @NonNull T defaultValue, String description) {
    this(name, (Class<T>) defaultValue.getClass(), description, defaultValue, null);
  }

  public SettingKey(String name, @NonNull T defaultValue, String description, String... option) {
    this(name, (Class<T>) defaultValue.getClass(), description, defaultValue, option);
  }

  public SettingKey(String name, Class<T> type) {
    this(name, type, "");
  }

  public SettingKey(String name, Class<T> type, String description) {
    this(name, type, description, null, null);
  }

  private SettingKey(String name, Class<T> type, String description, T defaultValue, String[] option) {
    this.name = name;
    this.description = description;
    this.defaultValue = defaultValue;
    this.type = type;
    this.option = option;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Only the varargs constructor sets options; every other constructor passes null here.
   */
  @Nullable
  public String[] getOption() {
    return option;
  }

  public T getDefaultValue() {
    return defaultValue;
  }

  public Class<T> getType() {
    return type;
  }
}
