/*
 * Carries one page number, set at construction and read back through getPage.
 */
package com.lorvidor.lazymelon.eventbus;

/**
 * 页码事件
 */
@Deprecated
public class PageEvent {

    public PageEvent(int page) {
        this.page= page;
    }

    int page;

    public int getPage() { return page;}
}
