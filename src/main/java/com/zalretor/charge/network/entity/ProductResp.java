package com.zalretor.charge.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductResp {

    private List<Product> products;

    @SerializedName("special_product")
    private SpecialProduct specialProduct;

    public List<Product> getProducts() {
        return products;
    }

    public SpecialProduct getSpecialProduct() {
        return specialProduct;
    }
}
