package com.lorvidor.lazymelon.adstrategy.bean;

/**
 * Gson-bound: the ad strategy of one category (AdStrategyConfig's category_strategy). No caller reads its fields.
 */
public class CategoryStrategy {
}
