package com.syridex.phonics.util;

import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.data.PhonicsDataSource;
import com.syridex.phonics.data.PhonicsFileManager;

import java.io.File;

public class PhonicsUtils {

    /**
     * True when the item's words are on the device (its data zip was downloaded and unzipped), so
     * the word screen can open it at once.
     */
    public static boolean isDownloaded(MenuItem item) {
        return item != null && item.dataUrl != null
                && new File(PhonicsFileManager.getInstance().pathForUrl(item.dataUrl), PhonicsDataSource.WORDS_FILE).isFile();
    }
}
