package com.lorvidor.lazymelon.teenage;

/**
 * Told by {@link AntiAddictionManager} when the teenage mode changed, or when its dialog closed
 * with the mode unchanged. The hosts name these under two older names as well; each default hands
 * on to the next name, so an implementation overrides whichever it uses.
 */
public interface AntiAddictionListener {

    default void onModeChanged() {
        onStateChanged();
    }

    default void onStateChanged() {
    }

    default void onModeUnchanged() {
        onClose();
    }

    default void onClose() {
        onAntiAddictionClosed();
    }

    default void onAntiAddictionClosed() {
    }

    /**
     * The manager is destroyed; nothing more will be told.
     */
    default void finished() {
    }
}
