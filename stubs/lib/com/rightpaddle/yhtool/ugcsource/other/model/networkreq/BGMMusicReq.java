// Stand-in for the rightpaddle UGC editor module (com.rightpaddle, a company-internal module, not
// published): the background-music list request the app sends for the module (serialized by Gson).
package com.rightpaddle.yhtool.ugcsource.other.model.networkreq;

public class BGMMusicReq {
    private final String categoryId;
    private final String size;
    private final String currentPage;

    public BGMMusicReq(String categoryId, String size, String currentPage) {
        this.categoryId = categoryId;
        this.size = size;
        this.currentPage = currentPage;
    }
}
