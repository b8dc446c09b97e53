package com.lorvidor.lazymelon.player;

/** A screen hosting the feed player whose cover alpha the voice quiz cards fade and reveal. */
public interface PlayerView {
    void setFadeAlpha(float alpha);

    void setRevealAlpha(float alpha);
}
