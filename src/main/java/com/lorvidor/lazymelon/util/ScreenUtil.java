package com.lorvidor.lazymelon.util;

/**
 * ScreenSizeUtils under the name some callers use.
 */
public class ScreenUtil extends ScreenSizeUtils {
}
