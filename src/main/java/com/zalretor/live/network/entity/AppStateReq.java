package com.zalretor.live.network.entity;

public class AppStateReq {
}
