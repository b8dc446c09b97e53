/*
 * Reads and writes the red_packet table, keyed by red id together with user id; every query and
 * update matches both columns. RedPacketManager uses count to choose between insert and
 * updateStatus, and queryStatus to fill in message state.
 */
package com.lorvidor.lazymelon.util.database.redpacket;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.util.database.AppDatabase;

public class RedPacketDatabase implements RedPacketDao {
    private static RedPacketDatabase instance = new RedPacketDatabase();

    public static RedPacketDatabase getInstance() {
        return instance;
    }

    private RedPacketDatabase() {

    }

    /**
     * Field initializers run at instance creation, so the handle is read from AppDatabase once;
     * open must have been called before this class is first used.
     */
    private SQLiteDatabase database = AppDatabase.getInstance().getDatabase();

    @Override
    public void clear() {
    }

    @Override
    public long insert(long redId, String uid, int status) {
        ContentValues values = new ContentValues();
        values.put("red_id", redId);
        values.put("u_id", uid);
        values.put("red_status", status);
        // Returns the new row id, or -1 when SQLite reports an error.
        return database.insert("red_packet", null, values);
    }

    @Override
    public void updateStatus(long redId, String uid, int status) {
        ContentValues values = new ContentValues();
        values.put("red_status", status);
        // Matches on red_id and u_id, so only this user's row for the red id gets the new status.
        database.update("red_packet", values, "red_id = ? AND u_id = ? ",
                new String[]{String.valueOf(redId), uid});

    }

    @Override
    public int queryStatus(long redId, String uid) {
        // A missing row reports status 0.
        int status = 0;
        Cursor cursor = database.query("red_packet", null, "red_id = ? AND u_id = ? ",
                new String[]{String.valueOf(redId), uid}, null, null, null);
        // Only the first matching row is read if more than one exists.
        if (cursor.moveToNext()) {
            status = cursor.getInt(cursor.getColumnIndex("red_status"));
        }
        IoUtils.close(cursor);
        return status;
    }

    @Override
    public int count(long redId, String uid) {
        Cursor cursor = database.query("red_packet", null, "red_id = ? AND u_id = ? ",
                new String[]{String.valueOf(redId), uid}, null, null, null);
        // Counts matching rows; 0 means saveStatus will insert.
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }
}
