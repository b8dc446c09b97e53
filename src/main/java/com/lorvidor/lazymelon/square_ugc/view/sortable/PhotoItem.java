/*
 * Grid cell data; the adapter treats an itemKey of Long.MIN_VALUE as its add placeholder.
 */
package com.lorvidor.lazymelon.square_ugc.view.sortable;

public class PhotoItem {

    public String localPath;
    public String remoteUrl;
    public String mimeType;

    public long itemKey;

    public PhotoItem(long itemKey) {
        this.itemKey = itemKey;
    }

}
