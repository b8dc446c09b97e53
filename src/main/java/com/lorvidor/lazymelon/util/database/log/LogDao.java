/*
 * Operations for the local log store: insert records, claim pending ones, update their status, and
 * delete those already sent.
 */
package com.lorvidor.lazymelon.util.database.log;

import java.util.List;

public interface LogDao {

    /**
     * 清理发送过的本地记录
     */
    void cleanup();

    /**
     * 写入
     */
    long insert(String json);

    /**
     * 状态更新
     */
    void updateStatus(int id, int state);

    /**
     * 删除所发送的本地记录
     */
    void deleteSent();

    /**
     * 查询pending的
     */
    List<LogEntry> queryPending();
}
