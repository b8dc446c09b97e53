package com.lorvidor.lazymelon.network.user;

/**
 * Asks for the user's own info (the device or the logged-in user, from the request's headers); it
 * has no parameters.
 */
public class UserInfoReq {
}
