package com.lorvidor.lazymelon.adstrategy.net;

import java.util.ArrayList;

/**
 * Each instance is a new mutable list holding 0, 2, 3 in that order.
 */
class AdStrategyNet$1 extends ArrayList<Integer> {
    AdStrategyNet$1(final AdStrategyNet this$0) {
        super();

        add(0);
        add(2);
        add(3);
    }
}
