/*
 * Adds a skip callback for the binding step to the full login listener.
 */
package com.zalretor.login.listener;

public interface LoginBindListener extends LoginListener {

    void onLoginBindSkip();
}
