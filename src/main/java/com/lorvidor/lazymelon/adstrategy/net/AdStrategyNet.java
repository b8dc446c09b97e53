package com.lorvidor.lazymelon.adstrategy.net;

import java.util.ArrayList;
import java.util.List;

public class AdStrategyNet {

    /**
     * These are static, so one list and one counter are shared by every instance for the life of
     * the process.
     */
    private static List<Object> pendingRequests = new ArrayList<>();
    private static int requestCount;

    /**
     * Each instance is a new mutable list holding 0, 2, 3 in that order.
     */
    class List023 extends ArrayList<Integer> {
        List023() {
            super();

            add(0);
            add(2);
            add(3);
        }
    }

    /**
     * Holds 0, 1, 2. ArrayList compares elements only, so it equals a List012Again list.
     */
    class List012 extends ArrayList<Integer> {
        List012() {
            super();

            add(0);
            add(1);
            add(2);
        }
    }

    /**
     * Each instance is a fresh mutable list with the same elements and order as List012.
     */
    class List012Again extends ArrayList<Integer> {
        List012Again() {
            super();

            add(0);
            add(1);
            add(2);
        }
    }

    /**
     * Each instance is a new mutable list holding 4, 5, 6 in that order.
     */
    class List456 extends ArrayList<Integer> {
        List456() {
            super();

            add(4);
            add(5);
            add(6);
        }
    }
}
