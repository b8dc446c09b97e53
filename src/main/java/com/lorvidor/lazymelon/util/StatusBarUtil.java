package com.lorvidor.lazymelon.util;

/**
 * uikit.density.StatusBarUtils under the name some callers use.
 */
public class StatusBarUtil extends com.lorvidor.lazymelon.uikit.density.StatusBarUtils {
}
