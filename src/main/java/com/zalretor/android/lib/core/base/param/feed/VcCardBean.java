package com.zalretor.android.lib.core.base.param.feed;

import java.io.Serializable;
import java.util.List;

/**
 * A voice quiz card in the feed: the question, its type and its options.
 */
public class VcCardBean implements Serializable {
    private long id;
    private int qtype;
    private String stem;
    private List<String> option;

    public long getId() { return id; }
    public int getQtype() { return qtype; }
    public String getStem() { return stem; }
    public List<String> getOption() { return option; }
}
