package pk.calvimex.team;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "pk.calvimex.team";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "2.1.1";
  public static final String START_URL = "https://app-host.example/app/start/";
  public static final String HOST = "app-host.example";
}
