package com.lorvidor.lazymelon.resources;

/**
 * Keys of the JSON that React Native pages send to the native bridge.
 */
public class BridgeActions {

    /** ARouter path to open when no page class is given. */
    public static final String openUrl = "openUrl";

    public static class Action {
        /** Fully qualified activity class to open. */
        public static final String pageName = "pageName";
        /** Transition: 0 none, 1 from the right, 2 from the bottom. */
        public static final String loadAnimal = "loadAnimal";
    }
}
