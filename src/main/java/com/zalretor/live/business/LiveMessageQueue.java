/*
 * Holds a volatile linked list of PlainData messages and has no methods.
 */
package com.zalretor.live.business;

import com.zalretor.live.network.entity.live_msg.PlainData;

import java.util.LinkedList;

public class LiveMessageQueue {

    private volatile LinkedList<PlainData> messages = new LinkedList<>();

}
