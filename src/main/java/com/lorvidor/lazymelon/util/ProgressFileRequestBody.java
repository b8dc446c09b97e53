package com.lorvidor.lazymelon.util;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A file part that reports to the upload callback how many bytes have been written.
 */
public class ProgressFileRequestBody extends RequestBody {
    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private FileUploader.UploadCallback callback;

    public ProgressFileRequestBody(File file, FileUploader.UploadCallback callback) {
        this.file = file;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        Source source = Okio.source(file);
        try {
            long read;
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                sink.flush();
                if (callback != null) {
                    callback.onProgress(total, written, written == total);
                }
            }
        } finally {
            source.close();
        }
    }

    public void clearProgressListener() {
        callback = null;
    }
}
