package com.lorvidor.lazymelon.adstrategy.net;

import java.util.ArrayList;

/**
 * Each instance is a new mutable list holding 4, 5, 6 in that order.
 */
class AdStrategyNet$4 extends ArrayList<Integer> {
    AdStrategyNet$4(final AdStrategyNet this$0) {
        super();

        add(4);
        add(5);
        add(6);
    }
}
