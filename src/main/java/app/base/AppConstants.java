/*
 * Fixed build flags and package name, with debug output switched off.
 */
package app.base;

public final class AppConstants {
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.sd.huolient.globalstatic";
}
