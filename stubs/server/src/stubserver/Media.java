// Stand-in for the app's media/file host: images, audio and zips generated at request time under /files/<name>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files by name, the same bytes for the same name: .png/.jpg a 64x64 image of one colour taken
 * from the name, .mp3 40 silent MPEG-1 Layer III frames (~1 s) with the name in an ID3v1 tag,
 * .zip from a generator registered with onZip(prefix, ...) (longest prefix wins), else the files
 * of data/<name without .zip>/ if that folder exists, else one text entry. Served with
 * Content-Length and Range (206 + Content-Range).
 */
public class Media {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Function<String, Map<String, byte[]>>> ZIPS = new ConcurrentHashMap<>();
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    /** Zips whose name starts with prefix get the entries (entry name -> bytes) the generator makes from the name. */
    public static void onZip(String prefix, Function<String, Map<String, byte[]>> generator) {
        ZIPS.put(prefix, generator);
    }

    /** The file's bytes, or null when the name has no known type. */
    public static byte[] bytes(String name) {
        if (name.contains("..")) {
            return null;
        }
        byte[] b = CACHE.get(name);
        if (b == null) {
            b = make(name);
            if (b != null) {
                CACHE.put(name, b);
            }
        }
        return b;
    }

    /** md5 hex of the file's bytes (the file_md5 of details). */
    public static String md5(String name) {
        return md5Hex(bytes(name));
    }

    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] make(String name) {
        if (name.endsWith(".png")) {
            return image(name, "png");
        } else if (name.endsWith(".jpg")) {
            return image(name, "jpg");
        } else if (name.endsWith(".mp3")) {
            return mp3(name);
        } else if (name.endsWith(".zip")) {
            return zip(name);
        }
        return null;
    }

    static byte[] image(String name, String format) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] mp3(String name) {
        int frame = 417; // 128 kbit/s, 44.1 kHz, mono, no padding
        byte[] b = new byte[40 * frame + 128];
        for (int i = 0; i < 40; i++) {
            b[i * frame] = (byte) 0xFF;
            b[i * frame + 1] = (byte) 0xFB;
            b[i * frame + 2] = (byte) 0x90;
            b[i * frame + 3] = (byte) 0xC4;
        }
        byte[] tag = ("TAG" + name).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(tag, 0, b, 40 * frame, Math.min(tag.length, 128));
        return b;
    }

    /** Builds the zip of a name (see the class comment). */
    public static byte[] zip(String name) {
        String best = null;
        for (String prefix : ZIPS.keySet()) {
            if (name.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        String base = name.substring(0, name.length() - 4);
        Path dir = Paths.get(Store.dataDir(), base);
        try {
            if (best != null) {
                entries = ZIPS.get(best).apply(name);
            } else if (Files.isDirectory(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    List<Path> list = files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
                    for (Path f : list) {
                        entries.put(dir.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                    }
                }
            } else {
                entries.put(base + ".txt", name.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    ZipEntry entry = new ZipEntry(e.getKey());
                    entry.setTime(946684800000L); // fixed, so the bytes stay the same
                    zip.putNextEntry(entry);
                    zip.write(e.getValue());
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void serve(HttpExchange ex, String name) throws IOException {
        byte[] b = bytes(name);
        if (b == null) {
            ApiServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".mp3") ? "audio/mpeg" : "application/zip";
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        int to = b.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) { // bytes=-n: the last n bytes
                from = (int) Math.max(0, b.length - Long.parseLong(m.group(2)));
            } else {
                from = (int) Math.min(b.length, Long.parseLong(m.group(1)));
                if (!m.group(2).isEmpty()) {
                    to = (int) Math.min(to, Long.parseLong(m.group(2)));
                }
            }
            if (from >= b.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b, from, to - from + 1);
        }
    }
}
