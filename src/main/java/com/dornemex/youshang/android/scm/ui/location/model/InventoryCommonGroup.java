/*
 * Serializable holder that pairs a list of TransferEntry rows with an incoming and an outgoing
 * Location; the plain getters and setters do no checks, so any of the three may be null.
 */
package com.dornemex.youshang.android.scm.ui.location.model;

import com.dornemex.youshang.android.scm.model.inventory.Location;
import com.dornemex.youshang.android.scm.model.transfer.TransferEntry;

import java.io.Serializable;
import java.util.List;

/**
 * 按仓库进行转移库存展示商品数组实对象
 *
 */
public class InventoryCommonGroup implements Serializable {
    private static final long serialVersionUID = -2694801476993766568L;


    /**
     * The setter stores the caller's list reference as is, so later changes to that list show
     * through getPsList.
     */
    private List<TransferEntry> psList;

    private Location inLocation;

    private Location outLocation;

    public List<TransferEntry> getPsList() {
        return psList;
    }

    public void setPsList(List<TransferEntry> psList) {
        this.psList = psList;
    }

    public Location getInLocation() {
        return inLocation;
    }

    public void setInLocation(Location inLocation) {
        this.inLocation = inLocation;
    }

    public Location getOutLocation() {
        return outLocation;
    }

    public void setOutLocation(Location outLocation) {
        this.outLocation = outLocation;
    }
}
