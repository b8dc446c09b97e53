package com.lorvidor.lazymelon.libs.util;

public class ViewProxyUtils {
}
