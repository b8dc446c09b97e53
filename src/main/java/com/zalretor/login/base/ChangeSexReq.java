/*
 * Request payload for the profile update: Gson serializes the three annotated fields, and toMap
 * offers the same values as strings.
 */
package com.zalretor.login.base;

import com.google.gson.annotations.SerializedName;
import com.zalretor.android.lib.pip.req.NetworkReq;

import java.util.HashMap;
import java.util.Map;

public class ChangeSexReq extends NetworkReq {

  @SerializedName("sex")
  private int sex;

  @SerializedName("age_group")
  private int ageGroup;

  @SerializedName("nick_name")
  private String nickName;

  public ChangeSexReq() {
  }

  /**
   * Sex-only form: ageGroup becomes 0 and nickName null, so Gson by default leaves nick_name out
   * of the JSON.
   */
  public ChangeSexReq(String udid, int sex) {
    this(udid, sex, 0,null);
  }

  public ChangeSexReq(String udid,int sex, int ageGroup,String nickName){
    super(udid);
    this.sex=sex;
    this.ageGroup=ageGroup;
    this.nickName=nickName;
  }

  @Override
  public Map<String, String> toMap() {
    // A null nickName is stored as a null value under nick_name, which HashMap accepts.
    Map<String, String> map = new HashMap<>();
    map.put("sex", "" + sex);
    map.put("age_group", String.valueOf(ageGroup));
    map.put("nick_name", nickName);
    return map;
  }

}
