/*
 * Computes MD5 digests as lowercase hex, for a string's UTF-8 bytes or for a file read in 8 KB
 * chunks. Both return 32 characters for any input.
 */
package com.syridex.base.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return hex(digest.digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            // Wraps any failure, including a null text, in an unchecked exception, so callers need
            // no try.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The md5 of a file in lower-case hex; "" when the file can't be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Feeds the file in chunks, so a large file is never held in memory whole.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return hex(digest.digest());
        } catch (Exception e) {
            return "";
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff makes a byte unsigned, so -1 prints "ff" rather than a negative value, and
            // %02x pads 10 to "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
