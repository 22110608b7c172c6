package dac.corp.ecodreams;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "dac.corp.ecodreams";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "3.4.9";
}
