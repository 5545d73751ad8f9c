/* Stand-in for the app's back end (API stand-in): the file store. Files live in memory under
 * <api.url>/file/<bucket>/<key>: PUT keeps the request body (and its Content-Type), GET gives it
 * back, 404 when there is none. The ufilesdk stand-in uploads here and the app loads images from
 * here (Constant.PORTRAIT_URL, LOGO_LICENSE_URL, VIDEO_URL). */
package api;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Keeps uploaded files in an in-memory map keyed "bucket/key", guarded by synchronized put and
 * get, so nothing survives a restart and a second PUT to the same key replaces the first. handle
 * splits the path after PREFIX at its first slash, so a key may itself hold further slashes, and a
 * missing bucket or key gives 404. PUT stores the body, falling back to application/octet-stream
 * when there is no Content-Type, and answers 200 with an empty body and an MD5 ETag. GET returns
 * the stored bytes and type or 404, and any other method gets 405. solidPng writes a one-colour
 * 8-bit RGB PNG, where each scanline starts with filter byte 0 and each chunk ends with a CRC32.
 */
public class FileStore {

    /** The path below the API root that the store serves. */
    public static final String PREFIX = "/file/";

    public static class StoredFile {
        public final byte[] bytes;
        public final String contentType;

        StoredFile(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();

    public synchronized void put(String bucket, String key, byte[] bytes, String contentType) {
        files.put(bucket + "/" + key, new StoredFile(bytes, contentType));
    }

    public synchronized StoredFile get(String bucket, String key) {
        return files.get(bucket + "/" + key);
    }

    /** Serves PUT and GET of path "/file/<bucket>/<key>" (the part after the API root). */
    void handle(HttpExchange ex, String path) throws IOException {
        String rest = path.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        if (slash <= 0 || slash == rest.length() - 1) {
            send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes("UTF-8"));
            return;
        }
        String bucket = rest.substring(0, slash);
        String key = rest.substring(slash + 1);
        String method = ex.getRequestMethod();
        if ("PUT".equals(method)) {
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            put(bucket, key, body, type == null || type.isEmpty() ? "application/octet-stream" : type);
            ex.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
            send(ex, 200, null, new byte[0]);
        } else if ("GET".equals(method)) {
            StoredFile f = get(bucket, key);
            if (f == null) {
                send(ex, 404, "text/plain; charset=utf-8", "文件不存在".getBytes("UTF-8"));
            } else {
                send(ex, 200, f.contentType, f.bytes);
            }
        } else {
            send(ex, 405, "text/plain; charset=utf-8", "不支持的请求方法".getBytes("UTF-8"));
        }
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        try {
            out.write(body);
        } finally {
            out.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static String md5Hex(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PNG of one colour (#RRGGBB), e.g. for the config's banners. */
    static byte[] solidPng(int width, int height, String color) throws IOException {
        int rgb = Integer.parseInt(color.substring(1), 16);
        byte[] raw = new byte[(width * 3 + 1) * height];
        for (int y = 0; y < height; y++) {
            int row = y * (width * 3 + 1);
            raw[row] = 0;
            for (int x = 0; x < width; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, width);
        putInt(ihdr, 4, height);
        ihdr[8] = 8;   // bit depth
        ihdr[9] = 2;   // colour type RGB
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }
}
