package com.zalretor.android.seele.install;

import android.content.pm.PackageParser;

import java.io.File;

import hook.framework.pm.PackageParserHelper;

/**
 * A plug-in together with its parsed package.
 */
public class PackageHolder {
    private final PluginInfo config;
    private PackageParser.Package parsedPackage;

    public PackageHolder(PluginInfo config) {
        this.config = config;
    }

    /**
     * Parses the apk at apkPath; null when it does not parse. On success the plug-in's source
     * and shared user are filled in.
     */
    public PackageParser.Package parsePackage() {
        try {
            PackageParser parser = PackageParserHelper.newPackageParser(config.apkPath);
            parsedPackage = PackageParserHelper.parsePackage(parser, new File(config.apkPath), 0);
        } catch (Exception e) {
            e.printStackTrace();
            parsedPackage = null;
        }
        if (parsedPackage != null) {
            config.source = config.apkPath;
            config.sharedUserId = parsedPackage.mSharedUserId != null ? parsedPackage.mSharedUserId
                    : parsedPackage.packageName;
        }
        return parsedPackage;
    }

    public PackageParser.Package getParsedPackage() {
        return parsedPackage;
    }

    public PluginInfo getConfig() {
        return config;
    }
}
