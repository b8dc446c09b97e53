// Stand-in for SVGAPlayer-Android (JitPack only, not served here): the parser. It reads an
// animation's frame rate and frame count from an SVGA file (1.x: a zip holding movie.spec JSON;
// 2.x: zlib-deflated protobuf, or a zip holding movie.binary) and reports on the main looper; an
// unreadable file is reported as an error.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
    }

    /** The parse callback: a(entity) when parsed, a() on failure. */
    public interface b {
        void a(l videoItem);

        void a();
    }

    public void parse(URL url, b callback) {
        new Thread(() -> {
            try (InputStream in = url.openStream()) {
                parse(in, cacheKey(url.toString()), callback, false);
            } catch (Exception e) {
                main.post(callback::a);
            }
        }, "svga-download").start();
    }

    public void parse(InputStream inputStream, String cacheKey, b callback, boolean closeInputStream) {
        l item = null;
        try {
            item = decode(readAll(inputStream));
        } catch (Exception e) {
            // unreadable: reported below
        } finally {
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        final l parsed = item;
        main.post(() -> {
            if (parsed != null) {
                callback.a(parsed);
            } else {
                callback.a();
            }
        });
    }

    private String cacheKey(String url) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static l decode(byte[] data) throws Exception {
        if (data.length > 4 && data[0] == 'P' && data[1] == 'K') {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    if (entry.getName().equals("movie.binary")) {
                        return movieEntity(readAll(zip));
                    }
                    if (entry.getName().equals("movie.spec")) {
                        JSONObject movie = new JSONObject(new String(readAll(zip), "UTF-8")).getJSONObject("movie");
                        return entity(movie.getInt("fps"), movie.getInt("frames"));
                    }
                }
            }
            throw new IOException("no movie in svga zip");
        }
        return movieEntity(readAll(new InflaterInputStream(new ByteArrayInputStream(data))));
    }

    /** MovieEntity { 2: MovieParams { 3: fps, 4: frames } }, other fields skipped. */
    private static l movieEntity(byte[] proto) throws IOException {
        int[] pos = {0};
        while (pos[0] < proto.length) {
            int key = (int) varint(proto, pos);
            if (key >>> 3 == 2 && (key & 7) == 2) {
                int end = (int) varint(proto, pos) + pos[0];
                int fps = 0;
                int frames = 0;
                while (pos[0] < end) {
                    int k = (int) varint(proto, pos);
                    if (k >>> 3 == 3 && (k & 7) == 0) {
                        fps = (int) varint(proto, pos);
                    } else if (k >>> 3 == 4 && (k & 7) == 0) {
                        frames = (int) varint(proto, pos);
                    } else {
                        skip(proto, pos, k & 7);
                    }
                }
                return entity(fps, frames);
            }
            skip(proto, pos, key & 7);
        }
        throw new IOException("no movie params");
    }

    private static l entity(int fps, int frames) throws IOException {
        if (fps <= 0 || frames <= 0) {
            throw new IOException("bad movie params: fps " + fps + ", frames " + frames);
        }
        return new l(fps, frames);
    }

    private static long varint(byte[] b, int[] pos) throws IOException {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= b.length) {
                throw new IOException("truncated");
            }
            byte x = b[pos[0]++];
            value |= (long) (x & 0x7f) << shift;
            if ((x & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("bad varint");
    }

    private static void skip(byte[] b, int[] pos, int wireType) throws IOException {
        switch (wireType) {
            case 0: varint(b, pos); break;
            case 1: pos[0] += 8; break;
            case 2: pos[0] += (int) varint(b, pos); break;
            case 5: pos[0] += 4; break;
            default: throw new IOException("bad wire type " + wireType);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
