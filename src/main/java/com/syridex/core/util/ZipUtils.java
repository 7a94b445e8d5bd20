/*
 * Reads the zip entry by entry. It creates folders for directory entries and, for each file entry,
 * creates the file's parent folder and copies the entry's bytes through an 8 KB buffer. Both
 * streams are closed in finally blocks, so a failure partway rethrows the IOException and leaves
 * the files already written in place.
 */
package com.syridex.core.util;

import com.syridex.base.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks a zip into a folder, keeping its entries' paths.
     */
    public static void unzip(File zipFile, String folder) throws IOException {
        File root = new File(folder);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // This is needed because a zip may list a file before its folder's entry, or
                    // without any entry for that folder.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        IoUtils.closeQuietly(out);
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
