/*
 * Gson model holding sign_state; the growth service treats 0 as unsigned.
 */
package com.lorvidor.lazymelon.user.growth.response;

import com.google.gson.annotations.SerializedName;

public class SignState {

	@SerializedName(value = "sign_state")
	private int signState;

	public int getSignState() {
		return signState;
	}
}
