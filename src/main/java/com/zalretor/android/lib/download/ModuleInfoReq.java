package com.zalretor.android.lib.download;

import java.util.List;

/**
 * Asks which versions of the listed modules the app (vapp, channel) should have.
 */
public class ModuleInfoReq {
    private int platform;
    private int vapp;
    private String channel;
    private List<ModuleDetail> modules;

    public ModuleInfoReq(int platform, int vapp, String channel, List<ModuleDetail> modules) {
        this.platform = platform;
        this.vapp = vapp;
        this.channel = channel;
        this.modules = modules;
    }

    public static class ModuleDetail {
        private String module_id;
        private int module_version;

        public ModuleDetail(String moduleId, int moduleVersion) {
            this.module_id = moduleId;
            this.module_version = moduleVersion;
        }
    }
}
