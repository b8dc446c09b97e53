/*
 * Holds the app's one SQLite connection as a process-wide singleton: open builds an
 * SQLiteOpenHelper and opens the writable database, getDatabase hands it out, and close shuts both
 * down. Every step synchronizes on one static lock. getDatabase returns null until open has run,
 * and LogDatabase and RedPacketDatabase read it once when they are built, so open must come first.
 */
package com.lorvidor.lazymelon.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase {
    private final int upgradeFromVersion = 1;
    private final int version = 2;
    private final int latestVersion = version;
    private static final Object lock = new Object();
    private static AppDatabase instance = new AppDatabase();
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    private AppDatabase() {

    }

    public static AppDatabase getInstance() {
        return instance;
    }

    public void open(Context context) {
        synchronized (lock) {
            // Passing latestVersion (2) makes the helper call onCreate on a fresh install, or
            // onUpgrade when the stored version is lower.
            helper = new SQLiteOpenHelper(context, "db_xjbl", null, latestVersion) {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // An old version other than 1 gets no schema changes here.
                    if (oldVersion == upgradeFromVersion) {
                        createRedPacketTable(db);
                    }
                }

                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE video_data"
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT , vid BIGINT , time_stamp INTEGER , is_use BOOLEAN , content TEXT , category_id INTEGER );");
                    db.execSQL("CREATE TABLE log_data"
                            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT , status INTEGER , content TEXT);");
                    createRedPacketTable(db);
                }
            };
            // Opening here is what runs onCreate or onUpgrade, on the calling thread.
            database = helper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDatabase() {
        synchronized (lock) {
            return database;
        }
    }

    /**
     * Returns true on every path, including when a close call throws.
     */
    public boolean close() {
        synchronized (lock) {
            try {
                if (database != null) {
                    database.close();
                }
                if (helper != null) {
                    helper.close();
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    private void createRedPacketTable(SQLiteDatabase db) {
        // The helper callbacks call this while open already holds lock on the same thread; Java
        // monitors are reentrant, so this does not block.
        synchronized (lock) {
            db.execSQL("CREATE TABLE red_packet (_id INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + "red_id INTEGER , "
                    + "u_id INTEGER , "
                    + "red_status INTEGER , "
                    + "red_extra TEXT);");
        }
    }
}
