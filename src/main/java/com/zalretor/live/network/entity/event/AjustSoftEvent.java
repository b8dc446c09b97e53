package com.zalretor.live.network.entity.event;

public class AjustSoftEvent {


}
