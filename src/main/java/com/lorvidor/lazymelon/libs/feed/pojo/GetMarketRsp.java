/*
 * Holds a category id and a plat value, set through the full constructor or the setters and read
 * through getters, with no other logic.
 */
package com.lorvidor.lazymelon.libs.feed.pojo;

public class GetMarketRsp {
    private long category_id;
    private int plat;

    public GetMarketRsp(long category_id, int plat) {
        this.category_id = category_id;
        this.plat = plat;
    }

    public GetMarketRsp() {
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public int getPlat() {
        return plat;
    }

    public void setPlat(int plat) {
        this.plat = plat;
    }
}
