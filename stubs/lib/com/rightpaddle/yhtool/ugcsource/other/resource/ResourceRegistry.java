// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): one of its set-up singletons. The module's editor resources are not here, so there is
// nothing to set up.
package com.rightpaddle.yhtool.ugcsource.other.resource;

public class ResourceRegistry {
    private static final ResourceRegistry INSTANCE = new ResourceRegistry();

    public static ResourceRegistry getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
