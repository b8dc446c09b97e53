package com.zalretor.charge.network.entity;

/**
 * Creates a deposit order for price_time units of a product.
 */
public class CreatePayOrderReq {

    private long product_id;
    private long price_time;
    private int charge_type;
    private long uid;

    public CreatePayOrderReq(long productId, long priceTime, int chargeType, long uid) {
        this.product_id = productId;
        this.price_time = priceTime;
        this.charge_type = chargeType;
        this.uid = uid;
    }
}
