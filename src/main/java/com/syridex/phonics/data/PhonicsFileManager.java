package com.syridex.phonics.data;

import com.syridex.base.BaseApplication;
import com.syridex.base.util.Md5Utils;

import java.io.File;

/**
 * Where phonics data lives: a downloaded zip under its item id, unzipped into a folder named after
 * the md5 of its url.
 */
public class PhonicsFileManager {
    private static PhonicsFileManager instance;
    private final File root;

    private PhonicsFileManager() {
        File dir = BaseApplication.context.getExternalFilesDir("phonics");
        root = dir != null ? dir : new File(BaseApplication.context.getFilesDir(), "phonics");
        root.mkdirs();
    }

    public static synchronized PhonicsFileManager getInstance() {
        if (instance == null) {
            instance = new PhonicsFileManager();
        }
        return instance;
    }

    /**
     * The path the data zip of the item with this id is saved to.
     */
    public String pathForId(String id) {
        return new File(root, id + ".zip").getAbsolutePath();
    }

    /**
     * The folder the data zip at this url is unzipped into.
     */
    public String pathForUrl(String url) {
        return new File(root, Md5Utils.md5(url)).getAbsolutePath();
    }
}
