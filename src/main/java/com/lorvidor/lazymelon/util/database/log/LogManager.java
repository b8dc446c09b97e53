/*
 * Front for the log store: write, getPending, updateStatus and deleteSent each hold the read side
 * of MainApplication.dbLock while delegating to LogDatabase. A failed insert turns the available
 * flag off, and only setEnabled turns it back on.
 */
package com.lorvidor.lazymelon.util.database.log;

import com.lorvidor.lazymelon.MainApplication;

import java.util.List;

public class LogManager {
    private static LogManager instance = new LogManager();
    LogDao dao;

    private LogManager() {
        dao = LogDatabase.getInstance();
    }

    public static LogManager getInstance() {
        return instance;
    }

    public void cleanup() {
        dao.cleanup();
    }


    /**
     * Starts true; once an insert returns a negative row id it stays false, so write keeps
     * returning false even after later inserts succeed.
     */
    boolean available = true;

    public boolean write(String json) {
        MainApplication.dbLock.readLock().lock();
        try {
            long rowId = dao.insert(json);
            if (rowId < 0) {
                available = false;
            }
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }
        return available;
    }

    public List<LogEntry> getPending() {
        MainApplication.dbLock.readLock().lock();
        try {
            // The returned rows have already been marked status 1 by queryPending.
            return dao.queryPending();
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }
    }

    public void updateStatus(int id, int status) {
        MainApplication.dbLock.readLock().lock();
        try {
            dao.updateStatus(id, status);
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }
    }

    public boolean isEnabled() {
        return available;
    }

    public void setEnabled(boolean enabled) {
        available = enabled;
    }

    public void deleteSent() {
        MainApplication.dbLock.readLock().lock();
        try {
            dao.deleteSent();
        } finally {
            MainApplication.dbLock.readLock().unlock();
        }
    }
}
