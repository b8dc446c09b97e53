package com.lorvidor.lazymelon.commonlib;

/**
 * The dp/px helpers of uikit.density.DensityUtil under the commonlib name that most callers import.
 */
public class DensityUtil extends com.lorvidor.lazymelon.uikit.density.DensityUtil {
}
