/*
 * Callback through which a loader reports whether a page load succeeded or failed.
 */
package com.zalretor.comment.adapter;

public interface ILoadCallback {
    void onSuccess();
    void onFailure();
}
