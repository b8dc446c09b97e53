/*
 * Declares an empty interface with no methods or constants.
 */
package com.lorvidor.lazymelon.uhrn.api;

public interface ReactModuleApi {
}
