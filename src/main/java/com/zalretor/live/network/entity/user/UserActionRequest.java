package com.zalretor.live.network.entity.user;

public class UserActionRequest {
}
