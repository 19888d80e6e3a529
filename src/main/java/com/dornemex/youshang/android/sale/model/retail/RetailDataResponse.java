package com.dornemex.youshang.android.sale.model.retail;

/**
 * The body of a retail open API answer whose data is one object: {"result":200,"msg":"...","data":{...}}.
 * result 200 means success; any other value is an error that msg describes.
 */
public class RetailDataResponse<T> {

    private int result;

    private String msg;

    private T data;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
