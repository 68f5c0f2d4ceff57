package com.fendanix.hiibook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fendanix.hiibook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yingyongbao";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "9.9.9";
}
