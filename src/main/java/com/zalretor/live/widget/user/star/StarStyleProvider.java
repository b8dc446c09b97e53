package com.zalretor.live.widget.user.star;

/**
 * Resources a StarView draws with; 0 keeps the view's own.
 */
public interface StarStyleProvider {

    int backgroundSource();

    int startedTextColor();

    int unStartTextColor();

    int defaultSelfBackgroundSource();

    int defaultSelfTextColor();
}
