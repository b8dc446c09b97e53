package com.lorvidor.lazymelon.jsbridge.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The file extensions that the offline cache may answer from local files: included ones are served,
 * excluded ones always go to the network.
 */
public class UrlWhitelist {
    private final Set<String> included = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "bmp", "webp", "svg", "ico", "ttf", "woff", "woff2", "otf", "eot"));
    private final Set<String> excluded = new HashSet<>(Arrays.asList("html", "htm"));

    public boolean isIncluded(String ext) {
        return included.contains(ext);
    }

    public boolean isExcluded(String ext) {
        return excluded.contains(ext);
    }
}
