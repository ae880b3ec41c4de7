package nortenix.dilf;

@SuppressWarnings("unused")
public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "nortenix.dilf";
	public static final String BUILD_TYPE = "release";
	public static final String BASE_URL = "https://api.sample-service.example/";
	public static final int VERSION_CODE = 88;
	public static final String VERSION_NAME = "8.8";
	public static final boolean IS_IN_DEVELOPMENT = false;
}
