/*
 * Gson body for validatePhone; new PhoneBody("123") serializes as {"phone":"123"}.
 */
package com.zalretor.login.base;

import com.google.gson.annotations.SerializedName;

public class PhoneBody {

  @SerializedName("phone")
  private String phone;

  public PhoneBody(String phone) {
    this.phone = phone;
  }
}
