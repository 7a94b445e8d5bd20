package com.syridex.base;

/**
 * Build constants the library layer reads.
 */
public class AppConfig {
    /** The package the app's resources are generated under (the manifest package). */
    public static final String PACKAGE_NAME = "com.syridex.english";
}
