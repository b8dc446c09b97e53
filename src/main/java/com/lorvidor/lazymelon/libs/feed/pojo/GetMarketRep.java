package com.lorvidor.lazymelon.libs.feed.pojo;

/**
 * A category's campaign (market) entry: its icon and page, when it runs (server times as text),
 * and whether it closes once opened (is_close 1). The caller writes the category id in.
 */
public class GetMarketRep {
    private long id;
    private long category_id;
    private String market_icon;
    private String market_url;
    private int ptype;
    private int is_close;
    private String market_start_time;
    private String market_end_time;
    private String system_datetime;

    public long getId() {
        return id;
    }

    public long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(long category_id) {
        this.category_id = category_id;
    }

    public String getMarket_icon() {
        return market_icon;
    }

    public String getMarket_url() {
        return market_url;
    }

    public int getPtype() {
        return ptype;
    }

    public int getIs_close() {
        return is_close;
    }

    public String getMarket_start_time() {
        return market_start_time;
    }

    public String getMarket_end_time() {
        return market_end_time;
    }

    public String getSystem_datetime() {
        return system_datetime;
    }
}
