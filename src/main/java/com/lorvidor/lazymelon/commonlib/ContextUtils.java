package com.lorvidor.lazymelon.commonlib;

/**
 * ContextUtil under the name some callers use.
 */
public class ContextUtils extends ContextUtil {
}
