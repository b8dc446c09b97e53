package com.lorvidor.lazymelon.adstrategy.net;

import java.util.ArrayList;

/**
 * Each instance is a fresh mutable list with the same elements and order as AdStrategyNet$2.
 */
class AdStrategyNet$3 extends ArrayList<Integer> {
    AdStrategyNet$3(final AdStrategyNet this$0) {
        super();

        add(0);
        add(1);
        add(2);
    }
}
