/*
 * Callback handed a Bundle so that its data can be refreshed.
 */
package com.lorvidor.lazymelon.player;

import android.os.Bundle;

public interface FeedLoadListener {
    void refreshData(Bundle bundle);
}
