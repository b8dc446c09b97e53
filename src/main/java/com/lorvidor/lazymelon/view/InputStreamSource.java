/*
 * Gives luban's InputStreamProvider a local type without adding any methods.
 */
package com.lorvidor.lazymelon.view;

import top.zibin.luban.InputStreamProvider;

public interface InputStreamSource extends InputStreamProvider {

}
