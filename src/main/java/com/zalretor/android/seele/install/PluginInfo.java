package com.zalretor.android.seele.install;

/**
 * A plug-in apk known to the kernel: where its files are, and what parsing it told.
 */
public class PluginInfo {
    /** The apk; after install the copy in the plug-in's own dir. */
    public String apkPath;
    /** The apk the package was parsed from; null until it parsed. */
    public String source;
    public String libPath;
    public String packageName;
    public String pluginName;
    public int version;
    public int versionCode;
    public String versionName;
    /** The manifest's sharedUserId, else the package name. */
    public String sharedUserId;
    public int userId;
}
