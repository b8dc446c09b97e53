/*
 * Declares an empty public class with no fields or methods.
 */
package com.lorvidor.lazymelon.feed.impl;

public class ShareInfoPlaceholder {
}
