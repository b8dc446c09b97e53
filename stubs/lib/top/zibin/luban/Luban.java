// Stand-in for Luban (top.zibin.luban image compression, not served here). An image larger than the
// ignore size is decoded down-sampled so its longer side is at most 1280 px, and written as a JPEG
// (quality 60) to the cache; a smaller one is used as it is. Under the obfuscated names some
// callers use: a(source) load, a(kb) ignoreBy, a() get.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context context;
    private final List<InputStreamProvider> sources = new ArrayList<>();
    private int ignoreKb = 100;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(final String path) {
        return a(new InputStreamProvider() {
            @Override public InputStream open() throws IOException {
                return new FileInputStream(path);
            }

            @Override public String getPath() {
                return path;
            }
        });
    }

    public Luban a(InputStreamProvider source) {
        sources.add(source);
        return this;
    }

    public Luban ignoreBy(int sizeKb) {
        ignoreKb = sizeKb;
        return this;
    }

    public Luban a(int sizeKb) {
        return ignoreBy(sizeKb);
    }

    public List<File> get() throws IOException {
        List<File> files = new ArrayList<>();
        for (InputStreamProvider source : sources) {
            files.add(compress(source));
        }
        return files;
    }

    public List<File> a() throws IOException {
        return get();
    }

    private File compress(InputStreamProvider source) throws IOException {
        File original = new File(source.getPath());
        if (original.length() <= ignoreKb * 1024L) {
            return original;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = source.open()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            throw new IOException("not an image: " + source.getPath());
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = source.open()) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("cannot decode: " + source.getPath());
        }
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = File.createTempFile("luban", ".jpg", dir);
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, os);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
