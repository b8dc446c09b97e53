/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.lorvidor.lazymelon.uikit.placeholder;

public class PlaceholderB {

}
