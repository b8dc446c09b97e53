// Stand-in for the Aliyun player SDK (AliyunPlayer, vendor AAR with native code, not served here):
// makes a player.
package com.aliyun.player;

import android.content.Context;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new AliPlayer();
    }
}
