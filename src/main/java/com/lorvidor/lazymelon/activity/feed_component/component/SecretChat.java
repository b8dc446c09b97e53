package com.lorvidor.lazymelon.activity.feed_component.component;

/** A feed part holding the secret chat entrance; flush redraws it from the current config. */
public interface SecretChat {
    void flush();
}
