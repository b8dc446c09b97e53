/*
 * Computes a width and height that fit content to a screen's aspect ratio. Screens at least 0.567
 * wide per unit of height keep the content width, while narrower ones derive width from content
 * height unless that falls below DensityUtil's application screen width.
 */
package com.lorvidor.lazymelon.uikit.density;

import com.lorvidor.lazymelon.uikit.UiKit;

/**
 * aspect utils
 */

public final class AspectUtils {
  public static int computeFitWidth(int contentWidth, int contentHeight, int screenWidth,
      int screenHeight) {
    double screenAspect = screenWidth / (double) screenHeight;

    if (screenAspect >= 0.567) {
      return contentWidth;
    }

    // For example, 1080x2400 gives an aspect of 0.45, so a contentHeight of 2000 yields 900.
    int fitWidth = (int) (contentHeight * screenAspect);
    int minWidth = DensityUtil.getScreenWidth(UiKit.getApplication());

    return fitWidth < minWidth ? contentWidth : fitWidth;
  }

  public static int computeFitHeight(int contentWidth, int contentHeight, int screenWidth,
      int screenHeight) {
    double screenAspect = screenWidth / (double) screenHeight;
    int minWidth = DensityUtil.getScreenWidth(UiKit.getApplication());

    if (screenAspect >= 0.567) {
      return (int) (contentWidth / screenAspect);
    }

    int fitWidth = (int) (contentHeight * screenAspect);

    return fitWidth < minWidth ? (int) (minWidth / screenAspect) : contentHeight;
  }
}
