package com.syridex.english;

/**
 * Fixed build constants for the shaoer flavor. The debug flag and buildType are separate values,
 * and neither is derived from the other.
 */
public final class AppConfig {

    /**
     * Whether it is a Debug version.
     */
    public static final boolean debug = Boolean.parseBoolean("true");

    public static final String applicationId = "com.syridex.english.shaoer";

    /**
     * Version name of the application.
     */
    public static final String versionName = "1.2.0";

    /**
     * Version code of the application.
     */
    public static final int versionCode = 20;

    /**
     * Build type, ie: debug, release etc.
     */
    public static final String buildType = "release";

    /**
     * Release flavor.
     */
    public static final String flavor = "shaoer";
}
