/*
 * Contract for storing one red packet status per red id and user id pair.
 */
package com.lorvidor.lazymelon.util.database.redpacket;

public interface RedPacketDao {

    void clear();

    long insert(long redId, String uid, int status);

    void updateStatus(long redId, String uid, int status);

    int queryStatus(long redId, String uid);

    int count(long redId, String uid);
}
