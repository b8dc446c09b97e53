// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android is served, but it is a
// billing SDK: here no payment is ever made). payV2 answers every order unpaid, as the SDK does
// for a payment that fails (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "unpaid");
        return result;
    }
}
