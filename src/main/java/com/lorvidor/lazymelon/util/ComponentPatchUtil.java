package com.lorvidor.lazymelon.util;

import android.text.TextUtils;

import com.lorvidor.lazymelon.hotfix.model.PluginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hot patch files: a component lives in hot_patch/<pluginName>/<version>/. An incremental patch
 * (download rule 1) is applied with BsPatch onto the newest older version's file of the component.
 */
public class ComponentPatchUtil {

    /** The version folders under a component's folder, newest version first. */
    public static List<String> listComponentVersions(String componentDir) {
        List<String> result = new ArrayList<>();
        File[] dirs = new File(componentDir).listFiles();
        if (dirs == null) {
            return result;
        }
        List<File> versions = new ArrayList<>();
        for (File dir : dirs) {
            if (dir.isDirectory() && TextUtils.isDigitsOnly(dir.getName()) && !dir.getName().isEmpty()) {
                versions.add(dir);
            }
        }
        Collections.sort(versions, (a, b) -> Long.compare(Long.parseLong(b.getName()), Long.parseLong(a.getName())));
        for (File dir : versions) {
            result.add(dir.getAbsolutePath());
        }
        return result;
    }

    /**
     * Applies the patch file onto the component's newest older version, writing
     * <pluginName><suffix> beside the patch; returns that file's path, or null when no base
     * exists or patching fails.
     */
    public static String applyPatch(String patchDir, PluginInfo info, String patchFilePath, String suffix) {
        String fileName = info.getPluginName() + suffix;
        String version = String.valueOf(info.getVersion());
        for (String dir : listComponentVersions(patchDir + File.separator + info.getPluginName())) {
            File base = new File(dir, fileName);
            if (Long.parseLong(new File(dir).getName()) >= Long.parseLong(version) || !base.isFile()) {
                continue;
            }
            File target = new File(new File(patchFilePath).getParentFile(), fileName);
            try {
                if (BsPatch.doPatch(base.getAbsolutePath(), target.getAbsolutePath(), patchFilePath) == 0
                        && target.isFile()) {
                    return target.getAbsolutePath();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            target.delete();
            return null;
        }
        return null;
    }
}
