/*
 * Shared static settings: the two fetch levels and the store type, which starts as StoreType.SP.
 */
package com.zalretor.cloud.config;

import com.zalretor.cloud.StoreType;

public class Config {

  public static final int FIRST_LEVEL_PARAMS = 1;
  public static final int SECOND_LEVEL_PARAMS = 2;

  public static StoreType mStoreType = StoreType.SP;
}
