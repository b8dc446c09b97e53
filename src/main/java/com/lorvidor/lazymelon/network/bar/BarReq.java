/*
 * Builds requests for paged lists. Every constructor except the no-arg one calls init(), which
 * fills the package, channel and version fields from AppData. toMap overrides NetworkReq and
 * returns only page_index, page_size and follow_type as strings, so the AppData fields and the
 * search text q are not in that map.
 */
package com.lorvidor.lazymelon.network.bar;

import com.google.gson.annotations.SerializedName;
import com.lorvidor.lazymelon.MainApplication;
import com.lorvidor.lazymelon.param.AppData;
import com.zalretor.android.lib.pip.req.NetworkReq;

import java.util.HashMap;
import java.util.Map;

public class BarReq extends NetworkReq {
    @SerializedName("package")
    private String mPackage;
    @SerializedName("pcid_origin")
    private String pcidOrigin;
    @SerializedName("pcid")
    private String pcidCurrent;
    @SerializedName("vcode")
    private String vcode;
    private int page_index;
    private int page_size;
    private String q;
    private int follow_type;



    /**
     * Only this constructor passes pcid to NetworkReq and sets follow_type; the others leave
     * follow_type at 0, which toMap still sends as "0".
     */
    public BarReq(String pcid, int page_index, int page_size, int user_followed) {
        super(pcid);
        this.page_index = page_index;
        this.page_size = page_size;
        this.follow_type = user_followed;
        init();
    }

    public BarReq(int page_index, int page_size) {
        this.page_index = page_index;
        this.page_size = page_size;
        init();
    }

    public BarReq(int page_index, int page_size, String q) {
        this.page_index = page_index;
        this.page_size = page_size;
        this.q = q;
        init();

    }

    /**
     * Reads the current AppData values on every construction; the no-arg constructor skips this
     * step, so those fields stay null.
     */
    private void init() {
        AppData appData = AppData.getInstance(MainApplication.getInstance());
        pcidCurrent = appData.getPcId();
        pcidOrigin = appData.getOriginPcId();
        mPackage = appData.getpName();
        vcode = appData.getvApp();
    }

    public BarReq() {
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        // Example: page 2 of size 20 with no follow type gives the entries page_index "2",
        // page_size "20" and follow_type "0".
        map.put("page_index", String.valueOf(page_index));
        map.put("page_size", String.valueOf(page_size));
        map.put("follow_type", String.valueOf(follow_type));
        return map;
    }


}
