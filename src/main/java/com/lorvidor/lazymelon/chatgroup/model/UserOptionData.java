package com.lorvidor.lazymelon.chatgroup.model;


public class UserOptionData {
    private String group_id;
    private String city;
    private String audio_url;

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    /** The tags chosen in the edit-info pop, one or more per question. */
    private java.util.List<String> tags;

    public java.util.List<String> getTags() {
        return tags;
    }

    public void setTags(java.util.List<String> tags) {
        this.tags = tags;
    }
}
