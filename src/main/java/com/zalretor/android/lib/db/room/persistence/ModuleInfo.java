package com.zalretor.android.lib.db.room.persistence;

/**
 * One plug-in module as the module-info endpoint describes it, with where its apk is kept on the
 * device and whether that apk has been downloaded (1) or not (0).
 */
public class ModuleInfo {
    public String module_id;
    public int module_version;
    public String module_md5;
    public long module_size;
    public String url;
    public int vapp;
    public String localPath;
    public int downloaded;

    @Override
    public String toString() {
        return "ModuleInfo{module_id=" + module_id + ", module_version=" + module_version + ", module_md5=" + module_md5
                + ", module_size=" + module_size + ", url=" + url + ", vapp=" + vapp + ", localPath=" + localPath
                + ", downloaded=" + downloaded + "}";
    }
}
