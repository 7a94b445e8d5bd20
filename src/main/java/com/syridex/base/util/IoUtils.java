/*
 * Stream and file helpers. They copy streams into files or byte arrays with an 8 KB buffer and
 * read or write serialized objects. Each closes every stream it opens and reports failure by its
 * return value or a printed stack trace rather than by throwing, except readBytes.
 */
package com.syridex.base.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IoUtils {

    /**
     * Errors from close are swallowed, since by then the data is already read or written.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes the stream to path through a temporary file, so a failed copy leaves no partial file.
     */
    public static boolean saveToFile(InputStream in, String path) {
        File file = new File(path);
        File tmp = new File(path + ".tmp");
        if (file.getParentFile() != null) {
            // Creates missing parent folders; its result isn't checked, so a failure shows up as
            // the open failing below.
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Closed before the rename so every byte is flushed. Setting out to null keeps finally
            // from closing it twice, and a failing close falls into the catch and counts as a
            // failed write.
            out.close();
            out = null;
            // The target is replaced only when the rename succeeds; false means the copy was
            // written but not moved.
            return tmp.renameTo(file);
        } catch (IOException e) {
            tmp.delete();
            return false;
        } finally {
            closeQuietly(out);
            // The caller's stream is always closed here, whether the copy worked or not.
            closeQuietly(in);
        }
    }

    public static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    public static Object readObject(String path) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            // Any failure, such as a missing file or a class that no longer matches, gives null.
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    public static void writeObject(Object object, String path) {
        ObjectOutputStream out = null;
        try {
            // Writes straight to path with no temporary file, so a failed write can leave a
            // partial file.
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }
}
