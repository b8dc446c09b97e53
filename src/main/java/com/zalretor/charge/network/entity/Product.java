package com.zalretor.charge.network.entity;

/**
 * A recharge product: pay_cash (in fen) buys vcoins.
 */
public class Product {

    private long product_id;
    private int pay_cash;
    private int vcoins;
    private long activity_id;

    public long getProduct_id() {
        return product_id;
    }

    public int getPay_cash() {
        return pay_cash;
    }

    public int getVcoins() {
        return vcoins;
    }

    public long getActivity_id() {
        return activity_id;
    }
}
