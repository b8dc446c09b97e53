// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): a video category as the module knows it.
package com.rightpaddle.yhtool.ugcsource.other.mainapp;

public class CategoryData {
    private String category;
    private int categoryId;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
