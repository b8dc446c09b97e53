package com.lorvidor.lazymelon.network.category;

/** Body of the one-category (bar) request. */
public class CategoryOneReq {
    private int category_id;

    public CategoryOneReq(int categoryId) {
        this.category_id = categoryId;
    }
}
