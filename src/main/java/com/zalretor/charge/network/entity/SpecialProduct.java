package com.zalretor.charge.network.entity;

/**
 * The custom-amount product: the user enters an amount of at least min_pay_cash (in fen), bought
 * in whole units of pay_cash.
 */
public class SpecialProduct extends Product {

    private int min_pay_cash;
    private long intputPayCash;
    private long intputVCoins;

    public int getMin_pay_cash() {
        return min_pay_cash;
    }

    public long getIntputPayCash() {
        return intputPayCash;
    }

    public void setIntputPayCash(long intputPayCash) {
        this.intputPayCash = intputPayCash;
    }

    public long getIntputVCoins() {
        return intputVCoins;
    }

    public void setIntputVCoins(long intputVCoins) {
        this.intputVCoins = intputVCoins;
    }
}
