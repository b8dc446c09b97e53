package com.zalretor.comment.view;

import io.reactivex.Observable;

/**
 * A remote file (a picture, a voice) made local: fetch emits the local path, kept at
 * getSourceLocalPath() once downloaded.
 */
public interface SourceProvider {
    Observable<String> fetch();

    String getSourceLocalPath();
}
