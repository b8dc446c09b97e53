package com.lorvidor.lazymelon.adstrategy.net;

import java.util.ArrayList;

/**
 * Holds 0, 1, 2. ArrayList compares elements only, so it equals an AdStrategyNet$3 list.
 */
class AdStrategyNet$2 extends ArrayList<Integer> {
    AdStrategyNet$2(final AdStrategyNet this$0) {
        super();

        add(0);
        add(1);
        add(2);
    }
}
