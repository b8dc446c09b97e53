package com.lorvidor.lazymelon.util;

/**
 * dfn.sdk.d.Md5Util's md5 under the name the util callers use.
 */
public class Md5Utils extends com.lorvidor.dfn.sdk.d.Md5Util {
}
