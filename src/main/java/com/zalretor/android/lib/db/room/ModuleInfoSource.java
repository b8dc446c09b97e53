package com.zalretor.android.lib.db.room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalretor.android.lib.db.room.persistence.ModuleInfo;

/**
 * The plug-in modules known on this device, kept in the module_info table (one row per apk md5).
 */
public class ModuleInfoSource {

    private final SQLiteOpenHelper helper;

    public ModuleInfoSource(Context context) {
        helper = new SQLiteOpenHelper(context, "seele_modules", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE module_info (module_md5 TEXT PRIMARY KEY, module_id TEXT, module_version INTEGER,"
                        + " module_size INTEGER, url TEXT, vapp INTEGER, local_path TEXT, downloaded INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public ModuleInfo getModuleInfo(String md5) {
        return queryOne("module_md5 = ?", new String[]{md5}, null);
    }

    /** The newest downloaded version of a module for this vapp, or null. */
    public ModuleInfo getModuleInfoFromModuleId(String moduleId, int vAppCode) {
        return queryOne("module_id = ? AND vapp = ? AND downloaded = 1",
                new String[]{moduleId, String.valueOf(vAppCode)}, "module_version DESC");
    }

    public void insert(ModuleInfo info) {
        ContentValues values = new ContentValues();
        values.put("module_md5", info.module_md5);
        values.put("module_id", info.module_id);
        values.put("module_version", info.module_version);
        values.put("module_size", info.module_size);
        values.put("url", info.url);
        values.put("vapp", info.vapp);
        values.put("local_path", info.localPath);
        values.put("downloaded", info.downloaded);
        helper.getWritableDatabase().insertWithOnConflict("module_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(String md5, int downloaded) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        helper.getWritableDatabase().update("module_info", values, "module_md5 = ?", new String[]{md5});
    }

    private ModuleInfo queryOne(String where, String[] args, String orderBy) {
        try (Cursor c = helper.getReadableDatabase().query("module_info", null, where, args, null, null, orderBy, "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            ModuleInfo info = new ModuleInfo();
            info.module_md5 = c.getString(c.getColumnIndexOrThrow("module_md5"));
            info.module_id = c.getString(c.getColumnIndexOrThrow("module_id"));
            info.module_version = c.getInt(c.getColumnIndexOrThrow("module_version"));
            info.module_size = c.getLong(c.getColumnIndexOrThrow("module_size"));
            info.url = c.getString(c.getColumnIndexOrThrow("url"));
            info.vapp = c.getInt(c.getColumnIndexOrThrow("vapp"));
            info.localPath = c.getString(c.getColumnIndexOrThrow("local_path"));
            info.downloaded = c.getInt(c.getColumnIndexOrThrow("downloaded"));
            return info;
        }
    }
}
