package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;

public class RedPacketInfo implements Serializable {
    private int msg_type;
    private long red_envelope_id;
    private String note_content;
    private int red_packet_status;

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public long getRed_envelope_id() {
        return red_envelope_id;
    }

    public void setRed_envelope_id(long red_envelope_id) {
        this.red_envelope_id = red_envelope_id;
    }

    public String getNote_content() {
        return note_content;
    }

    public void setNote_content(String note_content) {
        this.note_content = note_content;
    }

    public int getRed_packet_status() {
        return red_packet_status;
    }

    public void setRed_packet_status(int red_packet_status) {
        this.red_packet_status = red_packet_status;
    }

    /** The packet counts as opened once its status is set to 1 (ChatGroupRedPacketDelegate sets it after opening). */
    public boolean isOpened() {
        return red_packet_status == 1;
    }
}
