package com.zalretor.square.network.entity;

import java.util.List;

/**
 * A page of a post's comments: has_more is 1 while more pages follow, last_id the cursor of the next page.
 */
public class CommentResp {
    private List<CommentBean> list;
    private int               has_more;
    private long              last_id;

    public List<CommentBean> getList() {
        return list;
    }

    public int getHas_more() {
        return has_more;
    }

    public long getLast_id() {
        return last_id;
    }

    /**
     * One comment: comment_type picks its row (text or voice); a voice comment holds its audio.
     */
    public static class CommentBean {
        private long              comment_id;
        private int               comment_type;
        private long              uid;
        private ListBean.UserBean user;
        private String            text;
        private String            city_name;
        private String            add_time;
        private AudioBean         audio;

        public long getComment_id() {
            return comment_id;
        }

        public int getComment_type() {
            return comment_type;
        }

        public long getUid() {
            return uid;
        }

        public ListBean.UserBean getUser() {
            return user;
        }

        public String getText() {
            return text;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getAdd_time() {
            return add_time;
        }

        public AudioBean getAudio() {
            return audio;
        }
    }

    /**
     * A voice comment's audio with its play state (audioStatus 2 while playing) and the seconds
     * left to show (curDuration).
     */
    public static class AudioBean {
        private String file_url;
        private int    duration;
        private int    audioStatus;
        private int    curDuration;

        public String getFileUrl() {
            return file_url;
        }

        public int getDuration() {
            return duration;
        }

        public int getAudioStatus() {
            return audioStatus;
        }

        public void setAudioStatus(int audioStatus) {
            this.audioStatus = audioStatus;
        }

        public int getCurDuration() {
            return curDuration;
        }

        public void setCurDuration(int curDuration) {
            this.curDuration = curDuration;
        }
    }
}
