package com.zalretor.android.lib.db.room.persistence;

/**
 * A plug-in module the server offers (api/app_version/get_update_modules/): its id, version, the app
 * version it is built for, its apk's url, size and md5; localPath is where the apk is kept here.
 */
public class ModuleInfo {
    public String module_id;
    public int module_version;
    public int vapp;
    public String url;
    public long module_size;
    public String module_md5;
    public String localPath;

    @Override
    public String toString() {
        return module_id + " v" + module_version + " (" + module_md5 + ")";
    }
}
