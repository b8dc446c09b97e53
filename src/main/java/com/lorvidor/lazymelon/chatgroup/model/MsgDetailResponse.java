package com.lorvidor.lazymelon.chatgroup.model;

import java.io.Serializable;
import java.util.List;

public class MsgDetailResponse implements Serializable {
    private List<MsgInfosBean> msgInfos;

    public List<MsgInfosBean> getMsgInfos() {
        return msgInfos;
    }

    public void setMsgInfos(List<MsgInfosBean> msgInfos) {
        this.msgInfos = msgInfos;
    }

    public static class MsgInfosBean implements Serializable {
        private String msgId;
        private String uid;
        private String tUid;
        private int isLike;
        private int likeNum;
        private long flowerCount;
        private String flowerMsg;
        private List<com.lorvidor.lazymelon.chatgroup.ChatUserBean> likeUser;

        public String getMsgId() {
            return msgId;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTUid() {
            return tUid;
        }

        public void setTUid(String tUid) {
            this.tUid = tUid;
        }

        public int getIsLike() {
            return isLike;
        }

        public void setIsLike(int isLike) {
            this.isLike = isLike;
        }

        public int getLikeNum() {
            return likeNum;
        }

        public void setLikeNum(int likeNum) {
            this.likeNum = likeNum;
        }

        public long getFlowerCount() {
            return flowerCount;
        }

        public void setFlowerCount(long flowerCount) {
            this.flowerCount = flowerCount;
        }

        public String getFlowerMsg() {
            return flowerMsg;
        }

        public void setFlowerMsg(String flowerMsg) {
            this.flowerMsg = flowerMsg;
        }

        public List<com.lorvidor.lazymelon.chatgroup.ChatUserBean> getLikeUser() {
            return likeUser;
        }

        public void setLikeUser(List<com.lorvidor.lazymelon.chatgroup.ChatUserBean> likeUser) {
            this.likeUser = likeUser;
        }

    }
}
