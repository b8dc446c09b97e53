/*
 * Carries one log_data row's id, status and content; getContent returns an empty string in place
 * of null.
 */
package com.lorvidor.lazymelon.util.database.log;

public class LogEntry {
    int id;
    int status;
    String content;

    public LogEntry(int id, int status, String content) {
        this.id = id;
        this.status = status;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content == null ? "" : content;
    }
}
