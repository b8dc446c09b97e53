/*
 * A Gson model whose only property maps the JSON key "record" to a Record, which declares no
 * fields of its own.
 */
package com.lorvidor.lazymelon.pip.api;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class EntryEntity {

  @SerializedName("record")
  private Record record;

  public Record getRecord() {
    return record;
  }

  public void setRecord(Record record) {
    this.record = record;
  }

  public static class Record {
  }
}
