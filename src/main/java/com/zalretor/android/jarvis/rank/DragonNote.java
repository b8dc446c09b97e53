/*
 * Holds the RankApi.fetchDragonNote response: a page of IdiomBean entries and an int has_more
 * field, filled through the setters.
 */
package com.zalretor.android.jarvis.rank;

import com.zalretor.android.lib.jarvis.api.IdiomBean;

import java.util.List;

/**
 * 成语笔纪的bean
 */
public class DragonNote {
    private int has_more;
    /**
     * May be null when the response lacks it; NoteActivity treats null the same as an empty list.
     */
    private List<IdiomBean> idioms;

    public int getHas_more() {
        return has_more;
    }

    public void setHas_more(int has_more) {
        this.has_more = has_more;
    }

    public List<IdiomBean> getIdioms() {
        return idioms;
    }

    public void setIdioms(List<IdiomBean> idioms) {
        this.idioms = idioms;
    }
}
