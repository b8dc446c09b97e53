/*
 * Adds no members of its own and only carries the inherited position-to-unique-key lookup.
 */
package com.zalretor.square.ui.adapter;

public interface SquareItemSource extends UniqueKeyProvider {


}
