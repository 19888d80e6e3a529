package com.dornemex.youshang.android.sale.model.retail;

/**
 * A retail open API answer as the screens use it: whether it succeeded (result 200), its message
 * and the parsed data, a single object or a list depending on the request.
 */
public class RetailResponse<T> {

    private boolean success;

    private String msg;

    private T data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
