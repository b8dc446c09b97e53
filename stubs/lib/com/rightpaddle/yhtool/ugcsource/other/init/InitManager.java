// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): one of its set-up singletons. The module's editor resources are not here, so there is
// nothing to set up.
package com.rightpaddle.yhtool.ugcsource.other.init;

import java.util.concurrent.atomic.AtomicBoolean;

public class InitManager {
    private static final InitManager INSTANCE = new InitManager();

    /** Set while the module sets up its resources; the app refuses to open the editor meanwhile. */
    public static final AtomicBoolean isInitializing = new AtomicBoolean(false);

    public static InitManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
