package com.zalretor.android.lib.core.eventbus;

/**
 * Posted on the EventBus when the user has logged out.
 */
public class LoginOutEvent {
}
