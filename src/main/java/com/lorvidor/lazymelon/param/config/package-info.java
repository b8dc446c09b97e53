/**
 * Marks the whole config package as deprecated through a package annotation.
 */
@Deprecated
package com.lorvidor.lazymelon.param.config;
