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
     * If p1 is below the configured price line, order is by show timestamp, earlier first, and
     * never 0. Otherwise order is by price, highest first.
     */
    public int compareGifts(GiftBean p1, GiftBean p2) {
        int priceLine = LiveConfig.getGiftPriceLine();
        if (p1.getPrice() < priceLine) {
            return p1.getShowTs() < p2.getShowTs() ? -1 : 1;
        }
        if (p1.getPrice() > p2.getPrice())
            return -1;
        else if (p1.getPrice() == p2.getPrice())
            return 0;
        else
            return 1;
    }
}
