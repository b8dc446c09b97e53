package com.zalretor.live.network.entity.live_msg;

import com.zalretor.gift.network.entity.GiftBean;
import com.zalretor.gift.network.entity.VoiceGiftBean;
import com.zalretor.live.network.entity.audio.Audio;

/**
 * The plain part of a live message: who sent it, its kind and what it carries.
 */
public class PlainData {

    private long sid;
    private long uid;
    private String type;
    private String sub_type;
    private long value;
    private String text;
    private String title;
    private String msg;
    private String msgId;
    private String uhMsgId;
    private String notice_type;
    private String action_type;
    private int display_type;
    private String display_type_v2;
    private int is_global;
    private UserModel user;
    private Audio voice;
    private UpdateParams updateParams;
    /** The gift a "live_gift" message carries. */
    private GiftBean gift;

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSub_type() {
        return sub_type;
    }

    public void setSub_type(String sub_type) {
        this.sub_type = sub_type;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUhMsgId() {
        return uhMsgId;
    }

    public void setUhMsgId(String uhMsgId) {
        this.uhMsgId = uhMsgId;
    }

    public String getNotice_type() {
        return notice_type;
    }

    public void setNotice_type(String notice_type) {
        this.notice_type = notice_type;
    }

    public String getAction_type() {
        return action_type;
    }

    public void setAction_type(String action_type) {
        this.action_type = action_type;
    }

    public int getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(int display_type) {
        this.display_type = display_type;
    }

    public String getDisplay_type_v2() {
        return display_type_v2;
    }

    public void setDisplay_type_v2(String display_type_v2) {
        this.display_type_v2 = display_type_v2;
    }

    public int getIs_global() {
        return is_global;
    }

    public void setIs_global(int is_global) {
        this.is_global = is_global;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public Audio getVoice() {
        return voice;
    }

    public void setVoice(Audio voice) {
        this.voice = voice;
    }

    public UpdateParams getUpdateParams() {
        return updateParams;
    }

    public void setUpdateParams(UpdateParams updateParams) {
        this.updateParams = updateParams;
    }

    /** The comment row a message of the given type shows: its sender, level and text. */
    public static Comment buildComment(PlainData data, String type) {
        Comment comment = new Comment();
        comment.setType(type);
        comment.setUid(data.getUid());
        comment.setText(data.getText());
        comment.setMsgId(data.getMsgId());
        UserModel user = data.getUser();
        if (user != null) {
            comment.setUid(user.getUid());
            comment.setName(user.getNickname());
            comment.setIcon(user.getIcon());
            if (user.getLevel() != null) {
                comment.setLevel(user.getLevel().getVal());
            }
        }
        return comment;
    }

    public GiftBean getGift() {
        return gift;
    }

    /** The gift a gift message carries, from its sender, shown at ts. */
    public static GiftBean buildGift(PlainData data, long ts) {
        GiftBean gift = data.getGift();
        fillSender(gift, data);

        gift.setShowTs(ts);
        return gift;
    }

    /** A paid voice danmu played as a gift: its sender, level and voice; the price is its value. */
    public static VoiceGiftBean buildVoiceGift(PlainData data) {
        VoiceGiftBean gift = new VoiceGiftBean();
        fillSender(gift, data);
        gift.setPrice((int) data.getValue());
        gift.setShowTs(System.currentTimeMillis());
        gift.setUnMsgId(data.getUhMsgId());
        if (data.getUser() != null && data.getUser().getLevel() != null) {
            gift.setLevel(data.getUser().getLevel().getVal());
        }
        if (data.getVoice() != null) {
            VoiceGiftBean.Voice voice = new VoiceGiftBean.Voice();
            voice.setUrl(data.getVoice().getUrl());
            voice.setDuration(data.getVoice().getDuration());
            voice.setMd5(data.getVoice().getMd5());
            gift.setVoice(voice);
        }
        return gift;
    }

    private static void fillSender(GiftBean gift, PlainData data) {
        UserModel user = data.getUser();
        gift.setUserId(user != null ? user.getUid() : data.getUid());
        if (user != null) {
            gift.setUserName(user.getNickname());
            gift.setUserAvatar(user.getIcon());
        }
    }
}
