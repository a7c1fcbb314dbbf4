package com.branovex.sdk.drm.devicetimechecker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.branovex.sdk.drm.devicetimechecker";
  public static final String BUILD_TYPE = "release";
}
