package com.zalretor.android.seele.resolver;

import android.content.pm.PackageParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Parsed content providers of the plug-ins, by authority.
 */
public class ProviderCache {
    public final Map<String, PackageParser.Provider> providers = new HashMap<>();
}
