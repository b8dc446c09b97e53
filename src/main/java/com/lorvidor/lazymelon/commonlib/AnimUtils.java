package com.lorvidor.lazymelon.commonlib;

/**
 * AnimationFactory under the name some callers use.
 */
public class AnimUtils extends AnimationFactory {
}
