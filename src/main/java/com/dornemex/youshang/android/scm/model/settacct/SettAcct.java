/*
 * Represents a settlement account stored through ORMLite and made Serializable so it can be passed
 * between components. The persisted fields hold the account's number, name, type, delete flag,
 * balance and balance date, along with the local and remote modification times. date, tempId,
 * onlineId and isSelect have no DatabaseField annotation, so they exist only in memory. The class
 * has no logic beyond its accessors, and the id and fid accessors override those declared by
 * XModel.
 */
package com.dornemex.youshang.android.scm.model.settacct;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.XModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@DatabaseTable
public class SettAcct extends XModel implements Serializable {
    /**
     * A fixed serial version keeps instances serialized earlier readable after the class changes,
     * as long as the fields stay compatible.
     */
    private static final long serialVersionUID = -8537953151596962501L;
    /**
     * Possible values for the type field, which nothing in this class enforces; transient has no
     * effect on static fields.
     */
    public final static transient int TYPE_CASH = 1;
    public final static transient int TYPE_BANK = 2;

    /**
     * These are distinct powers of two, so they can be combined as bits; for example, 1 | 4 = 5
     * sets both the update and the add bit.
     */
    public final static transient int STATE_UPDATE_CLOUD = 1;
    public final static transient int STATE_DELETE_CLOUD = 2;
    public final static transient int STATE_ADD_CLOUD = 4;

    /**
     * With id = true this is the primary key, and the caller must supply it because it is not
     * generated.
     */
    @DatabaseField(id = true)
    private Long id;
    @DatabaseField
    private Long acctId;
    @DatabaseField
    private Long fid;
    @DatabaseField
    private String number;
    @DatabaseField
    private String name;
    @DatabaseField
    private Integer type; // 账户类型
    @DatabaseField
    private Boolean isDelete;
    /**
     * The Java field amount is read from and written to the column named balance.
     */
    @DatabaseField(columnName = "balance")
    private BigDecimal amount;
    /**
     * DATE_LONG stores the date as milliseconds in a long column; canBeNull lets a row have no
     * balance date.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    private Date balanceDate;
    @DatabaseField
    private String failReason;
    /**
     * Has no DatabaseField annotation, so ORMLite neither writes it nor loads it.
     */
    private String date;
    private String tempId;
    private String onlineId;

    /**
     * Unboxes the Boolean field, so it throws NullPointerException whenever the field holds null.
     */
    public boolean isShowPay() {
        return isShowPay;
    }

    public void setShowPay(boolean showPay) {
        isShowPay = showPay;
    }

    /**
     * Starts as false, so a newly built object reports false until a setter or a loaded row
     * changes it.
     */
    @DatabaseField
    private Boolean isShowPay = false;

    public boolean isOnlinePay() {
        return isOnlinePay;
    }

    public void setOnlinePay(boolean onlinePay) {
        isOnlinePay = onlinePay;
    }

    @DatabaseField
    private Boolean isOnlinePay = false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * A plain boolean with no DatabaseField, so the selection is never stored and resets to false
     * on every new object.
     */
    private boolean isSelect = false;

    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    private Date modifyTime; // 本地数据的修改时间
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    private Date modifyRemoteTime; // 远程数据的修改时间

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getFid() {
        return fid;
    }

    @Override
    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Returns the Boolean unchanged, so callers must handle null here, whereas isShowPay and
     * isOnlinePay unbox.
     */
    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Date getBalanceDate() {
        return balanceDate;
    }

    public void setBalanceDate(Date balanceDate) {
        this.balanceDate = balanceDate;
    }

    public Long getAcctId() {
        return acctId;
    }

    public void setAcctId(Long acctId) {
        this.acctId = acctId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getModifyRemoteTime() {
        return modifyRemoteTime;
    }

    public void setModifyRemoteTime(Date modifyRemoteTime) {
        this.modifyRemoteTime = modifyRemoteTime;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public String getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(String onlineId) {
        this.onlineId = onlineId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
