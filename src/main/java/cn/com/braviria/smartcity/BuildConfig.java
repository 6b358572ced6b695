package cn.com.braviria.smartcity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.com.braviria.smartcity.sco_citizen_platform.citizen";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "citizen";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "1.3.0";
  public static final String API_BASE_URL = "http://203.0.113.1/";
  public static final String API_FILE_URL = "http://203.0.113.1/";
  public static final String API_URL_UPDATE = "http://203.0.113.1/";
  public static final String API_WEB_URL = "http://203.0.113.1/";
}
