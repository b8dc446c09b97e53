package com.zalretor.android.lib.db.room.util;

import android.content.Context;

import com.zalretor.android.lib.db.room.ModuleInfoSource;

/** Hands out the one ModuleInfoSource of the process. */
public class Injection {

    private static ModuleInfoSource moduleInfoSource;

    public static synchronized ModuleInfoSource provideModuleInfoSource(Context context) {
        if (moduleInfoSource == null) {
            moduleInfoSource = new ModuleInfoSource(context.getApplicationContext());
        }
        return moduleInfoSource;
    }
}
