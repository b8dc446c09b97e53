package com.lorvidor.lazymelon.util.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    @After
    public void tearDown() {
        AppDatabase.getInstance().close();
    }

    private static int tableCount(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void upgradeFromVersionOneAddsRedPacketTable() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("db_xjbl"), null);
        old.execSQL("CREATE TABLE log_data (_id INTEGER PRIMARY KEY AUTOINCREMENT , status INTEGER , content TEXT);");
        old.setVersion(1);
        old.close();

        AppDatabase.getInstance().open(app);
        SQLiteDatabase db = AppDatabase.getInstance().getDatabase();

        assertEquals(2, db.getVersion());
        assertEquals(1, tableCount(db, "red_packet"));
        assertEquals(1, tableCount(db, "log_data"));
    }
}
