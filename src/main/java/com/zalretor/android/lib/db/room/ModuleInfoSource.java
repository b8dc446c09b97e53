package com.zalretor.android.lib.db.room;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalretor.android.lib.db.room.persistence.ModuleInfo;

/**
 * The modules known on this device, by md5, with whether their apk is downloaded.
 */
public class ModuleInfoSource extends SQLiteOpenHelper {

    public ModuleInfoSource(Context context) {
        super(context, "module_info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE module_info (module_md5 TEXT PRIMARY KEY, module_id TEXT, module_version INTEGER,"
                + " vapp INTEGER, url TEXT, module_size INTEGER, local_path TEXT, downloaded INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ModuleInfo getModuleInfo(String md5) {
        return first("module_md5 = ?", new String[]{md5}, null);
    }

    /** The newest downloaded module of that id built for an app version up to vApp. */
    public ModuleInfo getModuleInfoFromModuleId(String moduleId, int vApp) {
        return first("module_id = ? AND vapp <= ? AND downloaded = 1", new String[]{moduleId, String.valueOf(vApp)},
                "module_version DESC");
    }

    public void insert(ModuleInfo info) {
        ContentValues values = new ContentValues();
        values.put("module_md5", info.module_md5);
        values.put("module_id", info.module_id);
        values.put("module_version", info.module_version);
        values.put("vapp", info.vapp);
        values.put("url", info.url);
        values.put("module_size", info.module_size);
        values.put("local_path", info.localPath);
        getWritableDatabase().insertWithOnConflict("module_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void update(String md5, int downloaded) {
        ContentValues values = new ContentValues();
        values.put("downloaded", downloaded);
        getWritableDatabase().update("module_info", values, "module_md5 = ?", new String[]{md5});
    }

    private ModuleInfo first(String selection, String[] args, String order) {
        try (Cursor c = getReadableDatabase().query("module_info", null, selection, args, null, null, order, "1")) {
            if (!c.moveToFirst()) {
                return null;
            }
            ModuleInfo info = new ModuleInfo();
            info.module_md5 = c.getString(c.getColumnIndexOrThrow("module_md5"));
            info.module_id = c.getString(c.getColumnIndexOrThrow("module_id"));
            info.module_version = c.getInt(c.getColumnIndexOrThrow("module_version"));
            info.vapp = c.getInt(c.getColumnIndexOrThrow("vapp"));
            info.url = c.getString(c.getColumnIndexOrThrow("url"));
            info.module_size = c.getLong(c.getColumnIndexOrThrow("module_size"));
            info.localPath = c.getString(c.getColumnIndexOrThrow("local_path"));
            return info;
        }
    }
}
