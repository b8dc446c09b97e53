package com.zalretor.charge.network.entity;

import java.util.List;

/**
 * The user's balance in v coins and the free gifts in the bag.
 */
public class UserMoney {

    private long vcoins;
    private List<Bag> bags;

    public long getVcoins() {
        return vcoins;
    }

    public List<Bag> getBags() {
        return bags;
    }

    public static class Bag {
        private long gift_id;
        private int count;

        public long getGift_id() {
            return gift_id;
        }

        public int getCount() {
            return count;
        }
    }
}
