/*
 * Stores outgoing log records in the log_data table and moves each through numbered statuses:
 * insert writes status 0, queryPending claims up to 10 rows in status 0 or 2 and marks them 1,
 * deleteSent removes rows in status 3, and resetStatus puts every row not in status 3 back to 0.
 * cleanup runs deleteSent then resetStatus, so claimed rows left over become pending again. The
 * database handle is taken once when the singleton is built.
 */
package com.lorvidor.lazymelon.util.database.log;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorvidor.lazymelon.commonlib.IoUtils;
import com.lorvidor.lazymelon.param.log.ClearDbLog;
import com.lorvidor.lazymelon.util.EventLogger;
import com.lorvidor.lazymelon.util.database.AppDatabase;

import java.util.ArrayList;
import java.util.List;

public class LogDatabase implements LogDao {
    private static LogDatabase instance = new LogDatabase();
    private SQLiteDatabase database;
    /**
     * Row ceiling checked after sent rows are removed; above it deleteSent empties the whole
     * table.
     */
    private final int maxRows = 500;

    private LogDatabase() {
        // Read once at class initialization; if AppDatabase.open has not run yet this stays null,
        // and insert and the update methods would throw NullPointerException.
        database = AppDatabase.getInstance().getDatabase();
    }

    public static LogDatabase getInstance() {
        return instance;
    }

    @Override
    public void cleanup() {
        deleteSent();
        resetStatus();
    }

    @Override
    public long insert(String json) {
        ContentValues values = new ContentValues();
        values.put("content", json);
        values.put("status", 0);
        // Returns the new row id, or -1 when SQLite reports an error, which LogManager uses to
        // turn logging off.
        return database.insert("log_data", null, values);
    }

    @Override
    public void updateStatus(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("status", state);
        database.update("log_data", values, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void updateStatusIn(String selectionArg, int state) {
        ContentValues values = new ContentValues();
        values.put("status", state);
        // The argument is placed into the SQL as is, so it must already be a parenthesized list
        // such as the output of joinIds.
        database.update("log_data", values, "_id IN " + selectionArg, null);
    }

    public void resetStatus() {
        ContentValues values = new ContentValues();
        values.put("status", 0);
        database.update("log_data", values, "status != 3", null);
    }

    @Override
    public void deleteSent() {
        if (database != null && database.isOpen()) {
            Cursor cursor = null;
            try {
                database.delete("log_data", "status = 3", null);
                cursor = database.query("log_data", new String[]{"_id"}, null, null, null, null, null);
                int count = cursor.getCount();
                // Example: 620 rows left after the delete exceeds 500, so all 620 are removed and
                // a ClearDbLog records 620; exactly 500 rows are kept.
                if (count > maxRows) {
                    database.delete("log_data", null, null);
                    EventLogger.getInstance().logEvent(new ClearDbLog(count));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (null != cursor) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * (id_1,id_2,id_3)
     */
    public static String joinIds(int[] ids) {
        if (ids != null && ids.length != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            for (int i = 0; i < ids.length; i++) {
                sb.append(ids[i]);
                sb.append(",");
            }
            // For {4, 7, 9} the loop builds "(4,7,9," and this swaps the trailing comma for ")",
            // giving "(4,7,9)".
            sb.replace(sb.length() - 1, sb.length(), ")");
            return sb.toString();
        }
        // Null or empty input gives an empty string.
        return "";
    }

    /**
     * (id_1,id_2,id_3)
     */
    public static String joinIds(List<LogEntry> entries) {
        if (entries != null && entries.size() > 0) {
            int[] ids = new int[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                LogEntry logEntry = entries.get(i);
                ids[i] = logEntry.id;
            }
            return joinIds(ids);
        }
        return "";
    }

    @Override
    public List<LogEntry> queryPending() {
        List<LogEntry> entries = new ArrayList<>();
        if (database != null && database.isOpen()) {
            // The limit "10" caps each batch at ten rows.
            Cursor cursor = database.query("log_data", null, "status in (0, 2)", null, null, null, null, "10");
            try {
                if (cursor.moveToFirst()) {
                    do {
                        int id = cursor.getInt(cursor.getColumnIndex("_id"));
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        String content = cursor.getString(cursor.getColumnIndex("content"));
                        entries.add(new LogEntry(id, status, content));
                    } while (cursor.moveToNext());
                }
                if (entries.size() > 0) {
                    String selection =  joinIds(entries);
                    // Marking the batch 1 keeps the next call from returning the same rows until
                    // updateStatus or resetStatus changes them.
                    updateStatusIn(selection, 1);
                    Log.d("fh", selection);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(cursor);
            }
        }
        return entries;
    }
}
