/*
 * Build metadata held as fixed constants: application and partner identifiers, build type and
 * flavor, feature and debug flags, and version strings.
 */
package app.config;

public final class BuildConfig2 {
    /**
     * These static final String and primitive fields are compile-time constants that Java inlines
     * into callers, so changed values only take effect after recompiling those classes.
     */
    public static final String APPLICATION_ID = "com.example.demo.upgrade";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "commercial";
    public static final String CHANNEL_ID = "01300060238";
    public static final String PARTNER_ID = "6574741836";
    public static final boolean IS_ENABLED = true;
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.1.2-RC01";
    public static final long VERSION_CODE = 1;
    public static final String API_VERSION = "1.0";
}
