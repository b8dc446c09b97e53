/*
 * Serves WebView requests from files under a local root directory instead of the network, for http
 * URLs on the domain marker whose extension the UrlWhitelist allows. Returning null lets the
 * WebView load the URL normally. A Builder supplies the context, root directory and optional
 * whitelist.
 */
package com.lorvidor.lazymelon.jsbridge.action;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.lorvidor.lazymelon.jsbridge.config.UrlWhitelist;
import com.lorvidor.lazymelon.jsbridge.util.MimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LocalResourceInterceptor implements ResourceInterceptor {

    private UrlWhitelist urlConfig;
    private File rootDir;
    private String fileScheme = "file:///";
    private String domainMarker = "appserver.example/";
    private Context appContext;

    public LocalResourceInterceptor(Builder builder) {
        urlConfig = builder.urlConfig;
        rootDir = builder.cacheDir;
        appContext = builder.context;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        return loadLocalResource(url);
    }

    /**
     * Each check returns null on failure: file URLs, unknown MIME types, disallowed URLs, paths
     * escaping rootDir and missing files all fall back to the network.
     */
    private WebResourceResponse loadLocalResource(String url) {
        if (!TextUtils.isEmpty(url) && !url.startsWith(fileScheme)) {
            String mime = MimeUtils.getMimeType(url);
            if (TextUtils.isEmpty(mime)) {
                return null;
            }

            try {
                if (!isAllowedUrl(url)) {
                    return null;
                }

                // path after the domain, keeping its leading slash
                int markerPos = url.indexOf(domainMarker);
                String filePath = url.substring(markerPos + domainMarker.length() - 1);
                File file = new File(rootDir.getPath() + filePath);

                // Rejects "..", such as "/../secret.js", which would leave rootDir.
                if (!isInsideDir(rootDir, file)) {
                    return null;
                }

                if (!file.exists()) {
                    return null;
                }

                return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean isAllowedUrl(String url) {
        // Any URL containing index.html is always left to the network.
        if (!url.startsWith("http") || !url.contains(domainMarker) || url.contains("index.html")) {
            return false;
        }

        String ext = MimeUtils.getExtension(url);
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        // Exclusion is checked before inclusion, so an extension in both lists is refused.
        if (urlConfig.isExcluded(ext)) {
            return false;
        }
        if (!urlConfig.isIncluded(ext)) {
            return false;
        }
        return true;
    }

    public static class Builder {

        private UrlWhitelist urlConfig;
        private File cacheDir;
        private Context context;

        /**
         * Starts with a default UrlWhitelist; the setters ignore null and keep the current value.
         */
        public Builder(Context context) {
            this.context = context;
            this.urlConfig = new UrlWhitelist();
        }

        public Builder setCacheDir(File cacheDir) {
            if (cacheDir != null) {
                this.cacheDir = cacheDir;
            }
            return this;
        }

        public Builder setUrlConfig(UrlWhitelist urlConfig) {
            if (urlConfig != null) {
                this.urlConfig = urlConfig;
            }
            return this;
        }

        public ResourceInterceptor build() {
            return new LocalResourceInterceptor(this);
        }
    }
}
