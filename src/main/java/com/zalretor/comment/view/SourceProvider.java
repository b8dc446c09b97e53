package com.zalretor.comment.view;

import io.reactivex.Observable;

/**
 * A remote file (picture, audio) resolved to a local path: fetch() gives the path once the file is
 * in its cache place, getSourceLocalPath().
 */
public interface SourceProvider {
    Observable<String> fetch();

    String getSourceLocalPath();
}
