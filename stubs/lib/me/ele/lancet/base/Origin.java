// Stand-in for Lancet (me.ele:lancet-base): the original call a woven hook passes on to.
// No weaving runs in this build, so nothing reaches these outside a hook called by hand.
package me.ele.lancet.base;

public final class Origin {

    private Origin() {
    }

    public static Object call() {
        throw new IllegalStateException("Lancet: no weaving ran, there is no original call");
    }

    public static void callVoid() {
        throw new IllegalStateException("Lancet: no weaving ran, there is no original call");
    }
}
