/*
 * Carries one line of a transfer upload: the inventory record, unit and SKU it refers to, the
 * quantity moved from the outbound location to the inbound one, a remark, and the serial numbers
 * involved. The class has no persistence annotations and no checks, so every field stays null
 * until set.
 */
package com.dornemex.youshang.android.scm.model.transfer;

import com.dornemex.youshang.android.scm.model.inventory.serialnum.UploadSerialNum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

/**
 * 同步调拨单库存
 * 
 */
public class UploadTransferInventory implements Serializable {

    private static final long serialVersionUID = -4399533530406834894L;
    private Long inventoryId;// 库存ID
    private Long unitId;
    /**
     * BigDecimal keeps the quantity exact; nothing here limits its sign or scale.
     */
    private BigDecimal num;// 移库数量
    private Long skuId;
    private Long inLocation;// 调入仓位
    private Long outLocation;// 调出仓位
    private String remark;// 备注
    /**
     * The list is stored and returned as the same object, so any changes the caller makes after
     * setting it also appear here.
     */
    private List<UploadSerialNum> serNumList;

    public Long getInventoryId() {
        return inventoryId;
    }

    public void setInventoryId(Long inventoryId) {
        this.inventoryId = inventoryId;
    }

    public Long getUnitId() {
        return unitId;
    }

    public void setUnitId(Long unitId) {
        this.unitId = unitId;
    }
    
    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public Long getSkuId() {
        return skuId;
    }

    public void setSkuId(Long skuId) {
        this.skuId = skuId;
    }
    
    public Long getInLocation() {
        return inLocation;
    }

    public void setInLocation(Long inLocation) {
        this.inLocation = inLocation;
    }

    public Long getOutLocation() {
        return outLocation;
    }

    public void setOutLocation(Long outLocation) {
        this.outLocation = outLocation;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<UploadSerialNum> getSerNumList() {
        return serNumList;
    }
    
    public void setSerNumList(List<UploadSerialNum> serNumList) {
        this.serNumList = serNumList;
    }

}
