package com.lorvidor.lazymelon.network.category;

/** Body of the all-categories (bars) request: a page of page_size categories from page page_index. */
public class CategoryListReq {
    private int page_size;
    private int page_index;

    public CategoryListReq(int pageSize, int pageIndex) {
        this.page_size = pageSize;
        this.page_index = pageIndex;
    }
}
