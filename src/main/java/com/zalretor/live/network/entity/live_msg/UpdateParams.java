package com.zalretor.live.network.entity.live_msg;

public class UpdateParams {

    private long act_id;
    private String bg;
    private String h5Text;
    private String jump_url;

    public long getAct_id() {
        return act_id;
    }

    public void setAct_id(long act_id) {
        this.act_id = act_id;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getH5Text() {
        return h5Text;
    }

    public void setH5Text(String h5Text) {
        this.h5Text = h5Text;
    }

    public String getJump_url() {
        return jump_url;
    }

    public void setJump_url(String jump_url) {
        this.jump_url = jump_url;
    }
}
