package com.zalretor.android.lib.stone;

import java.io.File;

/**
 * A directory of Stone's file store.
 */
public class Folder {
    private final File dir;

    Folder(File dir) {
        this.dir = dir;
    }

    /** The directory's absolute path; the directory is made if it is not there. */
    public String getStoragePath() {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
