package com.zalretor.live.network.entity;

import java.util.List;

/**
 * A page of the live hall: the rooms on air, with the paging state the next request carries.
 */
public class RoomListResp {

    private String timestamp;
    private int page_index;
    private int new_count;
    private int has_more;
    private List<ShowsBean> shows;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPage_index() {
        return page_index;
    }

    public void setPage_index(int page_index) {
        this.page_index = page_index;
    }

    public int getNew_count() {
        return new_count;
    }

    public void setNew_count(int new_count) {
        this.new_count = new_count;
    }

    public int getHas_more() {
        return has_more;
    }

    public void setHas_more(int has_more) {
        this.has_more = has_more;
    }

    public List<ShowsBean> getShows() {
        return shows;
    }

    public void setShows(List<ShowsBean> shows) {
        this.shows = shows;
    }

    public static class ShowsBean extends CommonRoomBean {
        private int is_preview;
        private String name;
        private String location;
        private long audience_count;
        private TagBean tag;
        private List<TagBean> rolling_text;

        public int getIs_preview() {
            return is_preview;
        }

        public void setIs_preview(int is_preview) {
            this.is_preview = is_preview;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public long getAudience_count() {
            return audience_count;
        }

        public void setAudience_count(long audience_count) {
            this.audience_count = audience_count;
        }

        public TagBean getTag() {
            return tag;
        }

        public void setTag(TagBean tag) {
            this.tag = tag;
        }

        public List<TagBean> getRolling_text() {
            return rolling_text;
        }

        public void setRolling_text(List<TagBean> rolling_text) {
            this.rolling_text = rolling_text;
        }
    }
}
