package com.lorvidor.lazymelon.event;

/**
 * Posted sticky once a red packet is received, so the mine page opened next can refresh.
 */
public class RedPacketReceivedEvent {
}
