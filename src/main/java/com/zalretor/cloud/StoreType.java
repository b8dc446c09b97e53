package com.zalretor.cloud;

/**
 * Where Cloud keeps its settings: SharedPreferences (SpImpl) or files on disk (DiskImpl).
 */
public enum StoreType {
  SP,
  DISK
}
