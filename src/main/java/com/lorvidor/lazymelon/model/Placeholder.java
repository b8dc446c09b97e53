/*
 * Has no members, so an instance carries only its type.
 */
package com.lorvidor.lazymelon.model;

public class Placeholder {

}
