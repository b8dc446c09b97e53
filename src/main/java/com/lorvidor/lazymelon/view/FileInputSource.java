/*
 * Supplies the file at a set path as an InputStream and keeps the last stream it opened. setPath
 * has to come before open. Each open closes the previous stream first, and close releases it.
 */
package com.lorvidor.lazymelon.view;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInputSource implements InputStreamSource {

    private String path;
    private InputStream stream;

    public FileInputSource setPath(String path) {
        this.path = path;
        return this;
    }
    @Override
    public InputStream open() throws IOException {
        close();
        stream = openFileStream();
        return stream;
    }

    @Override
    public String getPath() {
        return path;
    }

    public InputStream openFileStream() throws IOException {
        return new FileInputStream(path);

    }

    public void close() {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            } finally {
                // Cleared even when close fails, so a later close or open never retries the same
                // stream.
                stream = null;
            }
        }
    }
}
