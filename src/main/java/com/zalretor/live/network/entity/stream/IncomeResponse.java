package com.zalretor.live.network.entity.stream;

/** A show's income. */
public class IncomeResponse {

    private int income;

    public int getIncome() {
        return income;
    }
}
