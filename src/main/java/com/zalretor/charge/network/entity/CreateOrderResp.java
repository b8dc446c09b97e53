package com.zalretor.charge.network.entity;

/**
 * The created order; it is sent back with the chosen pay type (1 Alipay, 2 WeChat) to pay it.
 */
public class CreateOrderResp {

    private String order_id;
    private int pay_type;

    public int getPay_type() {
        return pay_type;
    }

    public void setPay_type(int pay_type) {
        this.pay_type = pay_type;
    }
}
