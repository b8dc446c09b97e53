// Stand-in for Lancet (me.ele:lancet-base): the target object of a woven hook.
// No weaving runs in this build.
package me.ele.lancet.base;

public final class This {

    private This() {
    }

    public static Object get() {
        throw new IllegalStateException("Lancet: no weaving ran, there is no target object");
    }
}
