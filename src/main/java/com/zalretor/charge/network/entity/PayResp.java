package com.zalretor.charge.network.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * The payment record of an order. Its pay_params are the Alipay order string, or the WeChat
 * PayParams object.
 */
public class PayResp {

    private Record record;

    public Record getRecord() {
        return record;
    }

    public static class Record {
        private JsonElement pay_params;

        public Object getPay_params() {
            if (pay_params == null || pay_params.isJsonNull()) {
                return null;
            }
            if (pay_params.isJsonPrimitive()) {
                return pay_params.getAsString();
            }
            return new Gson().fromJson(pay_params, PayParams.class);
        }
    }
}
