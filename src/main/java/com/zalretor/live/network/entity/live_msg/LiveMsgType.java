package com.zalretor.live.network.entity.live_msg;

public class LiveMsgType {
}
