package com.dornemex.youshang.android.sale.model.billing;

/**
 * One product query of the billing screen: the keyword typed or scanned, whether Enter ended it,
 * and whether it is a barcode to match exactly.
 */
public class QueryInfo {

    public String keyword;

    public boolean hasEnter;

    public boolean isBarCode;

    public QueryInfo(String keyword, boolean hasEnter, boolean isBarCode) {
        this.keyword = keyword;
        this.hasEnter = hasEnter;
        this.isBarCode = isBarCode;
    }
}
