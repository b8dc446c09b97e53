package com.zalretor.android.lib.download;

import java.util.List;

/** Body of the module-info query: which modules, at which versions, this vapp and channel ask for. */
public class ModuleInfoReq {
    public int platform;
    public int vapp;
    public String channel;
    public List<ModuleDetail> modules;

    public ModuleInfoReq(int platform, int vapp, String channel, List<ModuleDetail> modules) {
        this.platform = platform;
        this.vapp = vapp;
        this.channel = channel;
        this.modules = modules;
    }

    public static class ModuleDetail {
        public String module_id;
        public int module_version;

        public ModuleDetail(String moduleId, int moduleVersion) {
            this.module_id = moduleId;
            this.module_version = moduleVersion;
        }
    }
}
