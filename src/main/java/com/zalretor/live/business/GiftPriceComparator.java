package com.zalretor.live.business;

import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.live.utils.LiveConfig;

import java.util.Comparator;

public class GiftPriceComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        // Any element that is not a GiftBean throws ClassCastException.
        return compareGifts((GiftBean) o1, (GiftBean) o2);
    }

    /**
     * If both are below the configured price line, order is by show timestamp, earlier first.
     * Gifts at or above the line come before those below it, and among them order is by price,
     * highest first.
     */
    public int compareGifts(GiftBean p1, GiftBean p2) {
        int priceLine = LiveConfig.getGiftPriceLine();
        boolean low1 = p1.getPrice() < priceLine;
        boolean low2 = p2.getPrice() < priceLine;
        if (low1 && low2) {
            return p1.getShowTs() < p2.getShowTs() ? -1 : (p1.getShowTs() > p2.getShowTs() ? 1 : 0);
        }
        if (low1 != low2) {
            return low1 ? 1 : -1;
        }
        if (p1.getPrice() > p2.getPrice())
            return -1;
        else if (p1.getPrice() == p2.getPrice())
            return 0;
        else
            return 1;
    }
}
