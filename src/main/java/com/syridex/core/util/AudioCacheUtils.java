package com.syridex.core.util;

import com.syridex.base.BaseApplication;
import com.syridex.base.util.Md5Utils;

import java.io.File;

/**
 * Where downloaded audio and resource files are cached: one file per url.
 */
public class AudioCacheUtils {

    private static File cacheDir;

    public static void init() {
        File root = BaseApplication.context.getExternalCacheDir();
        cacheDir = new File(root != null ? root : BaseApplication.context.getCacheDir(), "audio");
        cacheDir.mkdirs();
    }

    public static String getCachePath(String url) {
        return new File(cacheDir, Md5Utils.md5(url)).getAbsolutePath();
    }
}
