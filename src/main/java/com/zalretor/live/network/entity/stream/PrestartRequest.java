package com.zalretor.live.network.entity.stream;

/** Asks whether the user may broadcast, before the start screen opens. */
public class PrestartRequest {
}
