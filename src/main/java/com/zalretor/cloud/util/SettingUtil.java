package com.zalretor.cloud.util;

import com.zalretor.cloud.bean.SettingKey;

public class SettingUtil {

  public static Object getDefaultValue(SettingKey settingKey) {
    return settingKey.getDefaultValue();
  }

  public static String[] getAbOptions(SettingKey settingKey) {
    return settingKey.getOption();
  }
}
