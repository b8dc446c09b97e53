package com.lorvidor.lazymelon.util.database.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.lorvidor.lazymelon.util.database.AppDatabase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogManagerTest {
    @Test
    public void pendingRowsAreMarkedAndSentRowsDeleted() {
        AppDatabase.getInstance().open(RuntimeEnvironment.getApplication());
        LogManager logs = LogManager.getInstance();
        assertTrue(logs.write("{\"event\":\"a\"}"));
        assertTrue(logs.write("{\"event\":\"b\"}"));

        List<LogEntry> pending = logs.getPending();
        assertEquals(2, pending.size());
        assertTrue(logs.getPending().isEmpty());

        logs.updateStatus(pending.get(0).getId(), 3);
        logs.updateStatus(pending.get(1).getId(), 2);
        logs.deleteSent();
        assertEquals(1, DatabaseUtils.queryNumEntries(AppDatabase.getInstance().getDatabase(), "log_data"));
        assertEquals(pending.get(1).getContent(), logs.getPending().get(0).getContent());
    }
}
