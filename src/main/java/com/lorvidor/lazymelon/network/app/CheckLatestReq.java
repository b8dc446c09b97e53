package com.lorvidor.lazymelon.network.app;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for the latest version of the app for a channel; vapp is the installed version, if known.
 */
public class CheckLatestReq {
    @SerializedName("pcid")
    private String pcid;
    @SerializedName("vapp")
    private String vApp;

    public CheckLatestReq(String pcid, String vApp) {
        this.pcid = pcid;
        this.vApp = vApp;
    }
}
