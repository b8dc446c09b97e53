/*
 * A callback that receives an ImageView and a tab, for loading that tab's header image.
 */
package com.lorvidor.lazymelon.chatgroup.view.list_view;

import android.support.design.widget.TabLayout;
import android.widget.ImageView;

public interface LoadHeaderImagesListener {
  void loadHeaderImages(ImageView imageView, TabLayout.Tab tap);
}
