package com.zalretor.android.lib.stone;

import android.content.Context;

import com.lorvidor.lazymelon.commonlib.AppContextHolder;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's file store: one named Folder per use (apks, patches, audio...), each a directory under
 * the app's files directory, made on first use.
 */
public class Stone {
    private static volatile Stone instance;

    private final Map<String, Folder> folders = new HashMap<>();

    public static Stone get() {
        if (instance == null) {
            synchronized (Stone.class) {
                if (instance == null) {
                    instance = new Stone();
                }
            }
        }
        return instance;
    }

    public synchronized Folder obtainFolder(String name) {
        Folder folder = folders.get(name);
        if (folder == null) {
            Context context = AppContextHolder.getAppContext();
            folder = new Folder(new File(context.getFilesDir(), name));
            folders.put(name, folder);
        }
        return folder;
    }
}
