package com.bradazo.parent;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.veltetor.parent";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "real";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "1.5.1";
  public static final boolean IS_TEST_BUILD = false;
  public static final String EXTRA_TOKEN = "YOUR_EXTRA_TOKEN";
}
