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

}
