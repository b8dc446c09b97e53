/*
 * Initializes the streaming SDK's environment with the given context.
 */
package com.zalretor.live.player;

import android.content.Context;

import com.qiniu.pili.droid.streaming.StreamingEnv;

public class StreamingEnvInitializer {


    public static void init(Context context) {
        StreamingEnv.init(context);
    }
}
