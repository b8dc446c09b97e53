/*
 * Wraps a SignResult for EventBus delivery; the growth service posts one for each sign-in
 * response.
 */
package com.lorvidor.lazymelon.user.growth.event;

import com.lorvidor.lazymelon.user.growth.response.SignResult;

public class SignResultEvent {
	private SignResult result;

	public SignResultEvent(SignResult result) {
		this.result = result;
	}

	public SignResult getResult() {
		return result;
	}
}
