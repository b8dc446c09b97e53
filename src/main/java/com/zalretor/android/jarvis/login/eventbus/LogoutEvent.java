/*
 * Empty class that carries meaning only through its type.
 */
package com.zalretor.android.jarvis.login.eventbus;

public class LogoutEvent {
}
