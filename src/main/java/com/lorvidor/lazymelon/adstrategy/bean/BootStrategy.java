package com.lorvidor.lazymelon.adstrategy.bean;

/**
 * Gson-bound: the start-up (boot) ad strategy of AdStrategyConfig's boot_strategy. No caller reads its fields.
 */
public class BootStrategy {
}
