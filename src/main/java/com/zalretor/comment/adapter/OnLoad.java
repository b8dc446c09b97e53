package com.zalretor.comment.adapter;

/**
 * Asked by a load-more wrapper for the next page when its loading row is bound.
 */
public interface OnLoad {
    void load(int pagePosition, int pageSize, ILoadCallback callback);
}
