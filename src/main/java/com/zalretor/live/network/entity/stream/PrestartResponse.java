package com.zalretor.live.network.entity.stream;

/**
 * Whether the user is an anchor; an anchor gets the push url and the room's name and location,
 * anyone else the link that tells how to become one.
 */
public class PrestartResponse {

    private int is_anchor;
    private String push_stream_url;
    private String name;
    private String location;
    private String be_anchor_tip;

    public int getIs_anchor() {
        return is_anchor;
    }

    public String getPush_stream_url() {
        return push_stream_url;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getBe_anchor_tip() {
        return be_anchor_tip;
    }
}
