/*
 * Gson model of a sign-in response; SerializedName maps the snake_case JSON keys to fields, and
 * getRewardCount returns the same value as getAmount.
 */
package com.lorvidor.lazymelon.user.growth.response;

import com.google.gson.annotations.SerializedName;

public class SignResult {

	@SerializedName(value = "sign_key_point")
	private int keyPoint;

	@SerializedName(value = "sign_amount")
	private int amount;

	/**
	 * Passed on as the counter value of a type-3 FlowerStatusEvent.
	 */
	@SerializedName(value = "week_flower_count")
	private int weekFlowerCount;

	public int getKeyPoint() {
		return keyPoint;
	}

	public int getAmount() {
		return amount;
	}

	public int getWeekFlowerCount() {
		return weekFlowerCount;
	}

	@SerializedName(value = "code")
	private int code;

	public int getCode() {
		return code;
	}

	/**
	 * The flowers this sign-in earned.
	 */
	public int getRewardCount() {
		return amount;
	}
}
