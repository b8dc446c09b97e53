package com.lorvidor.lazymelon.chatgroup.im;

/** A send failure the IM server reports for a group the user is not in (or a server-side code above 3000). */
public class RongClientError extends Throwable {
    public RongClientError(String message) {
        super(message);
    }
}
