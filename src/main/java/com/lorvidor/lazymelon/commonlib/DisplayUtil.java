package com.lorvidor.lazymelon.commonlib;

/**
 * The dp/px helpers of uikit.density.DensityUtil under the name some callers use.
 */
public class DisplayUtil extends com.lorvidor.lazymelon.uikit.density.DensityUtil {
}
