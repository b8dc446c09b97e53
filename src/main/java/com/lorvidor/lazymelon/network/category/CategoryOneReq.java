package com.lorvidor.lazymelon.network.category;

import com.zalretor.android.lib.pip.req.NetworkReq;

import java.util.HashMap;
import java.util.Map;

/** Body of the one-bar (category) request, api/category/get_one/. */
public class CategoryOneReq extends NetworkReq {
    private int category_id;

    public CategoryOneReq(int categoryId) {
        this.category_id = categoryId;
    }

    @Override
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        map.put("category_id", String.valueOf(category_id));
        return map;
    }
}
