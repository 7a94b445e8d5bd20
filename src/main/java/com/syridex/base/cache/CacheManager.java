/*
 * Stores one JSON string per key as a file in the api folder under the app's cache directory. The
 * file is named by the key's md5, so any url maps to a fixed-length name. Reads return null
 * instead of failing.
 */
package com.syridex.base.cache;

import com.syridex.base.BaseApplication;
import com.syridex.base.util.IoUtils;
import com.syridex.base.util.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Keeps the last answer of each cached request in the app's cache folder, keyed by its url.
 */
public class CacheManager {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final CacheManager instance = new CacheManager();

    public static CacheManager getInstance() {
        return instance;
    }

    private File fileFor(String key) {
        // md5 gives a 32-character hex name, so a url's slashes and query never reach the file
        // system.
        return new File(new File(BaseApplication.context.getCacheDir(), "api"), Md5Utils.md5(key));
    }

    public String get(String key) {
        File file = fileFor(key);
        // A missing file and an unreadable one both give null, so callers treat both as no cache.
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(IoUtils.readBytes(file), UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, String json) {
        // saveToFile creates the api folder and writes through a temporary file. Its success flag
        // is ignored, so a failed put leaves the old entry or none.
        IoUtils.saveToFile(new ByteArrayInputStream(json.getBytes(UTF_8)), fileFor(key).getPath());
    }
}
