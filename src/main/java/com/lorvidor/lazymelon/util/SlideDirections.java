package com.lorvidor.lazymelon.util;

/**
 * The tags a feed page is left or entered with when the user slides: "downToUp", "upToDown",
 * "leftToRight" and "rightToLeft". Any other tag (a click, a jump) is not a slide.
 */
public class SlideDirections {
    public static final String DOWN_TO_UP = "downToUp";
    public static final String UP_TO_DOWN = "upToDown";
    public static final String LEFT_TO_RIGHT = "leftToRight";
    public static final String RIGHT_TO_LEFT = "rightToLeft";

    public static boolean isDownToUp(String tag) {
        return DOWN_TO_UP.equals(tag);
    }

    public static boolean isUpToDown(String tag) {
        return UP_TO_DOWN.equals(tag);
    }

    public static boolean isLeftToRight(String tag) {
        return LEFT_TO_RIGHT.equals(tag);
    }

    public static boolean isRightToLeft(String tag) {
        return RIGHT_TO_LEFT.equals(tag);
    }

    public static boolean isSlideDirection(String tag) {
        return isDownToUp(tag) || isUpToDown(tag) || isLeftToRight(tag) || isRightToLeft(tag);
    }
}
