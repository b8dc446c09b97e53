/*
 * Gson-mapped guide data holding a drawable id, an icon string the record label hands to its image
 * loader, and a title.
 */
package com.zalretor.record.b;

import com.google.gson.annotations.SerializedName;

public class GuideItem {

    @SerializedName("drawable")
    public int drawable;

    @SerializedName("icon")
    public String icon;

    @SerializedName("title")
    public String title;

    public GuideItem() {

    }

    public GuideItem(String title) {
        this.title = title;
    }

}
