/*
 * Streams a file's bytes as an OkHttp request body, declaring multipart/form-data and the file's
 * length on disk. writeTo opens and copies the file to the sink in 8 KB chunks each time it is
 * called, so a retried request reads the file again.
 */
package com.zalretor.live.network;

import com.lorvidor.lazymelon.commonlib.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public class FileRequestBody extends RequestBody {

    private File file;

    public FileRequestBody(File file) {
        this.file = file;
    }

    @Override
    public MediaType contentType() {
        // The type is fixed; the file's contents are never inspected to choose it.
        return MediaType.parse("multipart/form-data");
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Skip writing into in-memory buffers
        if (sink instanceof Buffer) {
            return;
        }

        contentLength();
        byte[] buffer = new byte[8192];
        // The stream is closed in finally on every path; read errors are printed and rethrown.
        FileInputStream inputStream = new FileInputStream(file);
        try {
            int read;
            // read returns -1 only at end of file, and each write passes only the bytes returned;
            // for a 10,000 byte file, the second and last chunk is 1,808 bytes.
            while ((read = inputStream.read(buffer)) != -1) {
                sink.write(buffer, 0,read);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }
}
