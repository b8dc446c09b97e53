package com.zalretor.charge.log;

/**
 * Logs the recharge steps: the product chosen, a failure, and a payment reported as done.
 */
public interface ChargeLogListener {

    void onSelect(long productId, long activityId);

    void onEvent(String msg);

    void onShow();
}
