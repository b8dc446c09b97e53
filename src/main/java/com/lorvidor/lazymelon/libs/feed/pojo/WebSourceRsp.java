package com.lorvidor.lazymelon.libs.feed.pojo;

/**
 * One offline H5 package of api/config/h5_resources/: its directory name, its version, and the zip
 * (a scheme-less "//host/path.zip" url and its md5).
 */
public class WebSourceRsp {
    private String name;
    private int version;
    private Resource resource;

    public String getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public Resource getResource() {
        return resource;
    }

    public static class Resource {
        private String url;
        private String md5;

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }
    }
}
