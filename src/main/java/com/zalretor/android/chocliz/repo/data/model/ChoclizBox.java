package com.zalretor.android.chocliz.repo.data.model;

import java.util.ArrayList;

/**
 * A page of a video's (cid) audio bullet comments and how many it has in all.
 */
public class ChoclizBox {
    public long cid;
    public int total;
    public ArrayList<Chocliz> comments;
}
