/*
 * Holds one component entry of a patch request, written by Gson under the keys name, version and
 * ptype; it offers setters only and no getters.
 */
package com.lorvidor.lazymelon.hotfix.patch;

import com.google.gson.annotations.SerializedName;

public class PatchComponent {

    @SerializedName("name")
    private String name;
    @SerializedName("version")
    private int version;
    @SerializedName("ptype")
    private int ptype;

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPtype(int ptype) {
        this.ptype = ptype;
    }
}
