package com.dornemex.youshang.android.sale.model.retail;

import java.util.List;

/**
 * The body of a retail open API answer whose data is a list: {"result":200,"msg":"...","data":[...]}.
 * result 200 means success; any other value is an error that msg describes.
 */
public class RetailDataListResponse<T> {

    private int result;

    private String msg;

    private List<T> data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
