/*
 * A single flag, parseFlag, which is true once the class initializes.
 */
package com.lorvidor.lazymelon.b;

public final class FeatureFlags {

    public static final boolean parseFlag = Boolean.parseBoolean("true");
}
