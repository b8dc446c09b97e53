package com.lorvidor.lazymelon.adstrategy.bean;

/**
 * Gson-bound: one ad category of AdStrategyConfig's categories. No caller reads its fields.
 */
public class AdCategories {
}
