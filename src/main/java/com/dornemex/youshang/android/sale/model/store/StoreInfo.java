package com.dornemex.youshang.android.sale.model.store;

/**
 * The retail store the logged-in user is bound to: its name, address and phone, as shown in the
 * shop info and printed on receipts.
 */
public class StoreInfo {

    private String storeName;
    private String storeAddress;
    private String storePhone;

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getStoreAddress() {
        return storeAddress;
    }

    public void setStoreAddress(String storeAddress) {
        this.storeAddress = storeAddress;
    }

    public String getStorePhone() {
        return storePhone;
    }

    public void setStorePhone(String storePhone) {
        this.storePhone = storePhone;
    }
}
