package com.zalretor.gift.network.entity;

/**
 * Answer to a sent gift; the callers read only whether it succeeded.
 */
public class SendGiftResp {
}
