/*
 * Lets rank pages report that the viewer's own rank is ready, loaded for a type, or hidden.
 */
package com.zalretor.live.widget.user.contribute;

import com.zalretor.live.network.entity.score.SelfRank;

public interface ContributeCallback {
    void onRankReady();

    void onRankLoaded(String type, SelfRank rank);

    void onRankHidden();
}
