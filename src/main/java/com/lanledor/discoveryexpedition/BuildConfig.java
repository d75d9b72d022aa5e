package com.lanledor.discoveryexpedition;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanledor.discoveryexpedition";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "product";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "1.0.16";
  // Fields from product flavor: product
  public static final String MAIN_URL = "https://m.mall-store.example/main/mall/view";
}
