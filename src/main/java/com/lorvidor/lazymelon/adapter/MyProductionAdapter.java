package com.lorvidor.lazymelon.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * The list adapter of the user's own videos. LoadMoreNewsAdapterWrapper tells it apart to pick its
 * "no more" text; no screen of this version builds one (the user's videos are a web page, UserVideosActivity).
 */
public abstract class MyProductionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
