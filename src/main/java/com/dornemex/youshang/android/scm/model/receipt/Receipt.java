/*
 * Models a receipt bill that ORMLite persists, one column per annotated field, and that also
 * travels as a serializable object. The contact is stored as a foreign key in column buId, while
 * the settlement and verification entry lists and the showDate flag have no annotation and are
 * never written to the table, so they must be filled separately. compareTo hands the bill number,
 * bill date and creation date of both receipts to SyncResultUtil.compareDocuments, so sorting a
 * list of receipts follows that helper's rules.
 */
package com.dornemex.youshang.android.scm.model.receipt;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.verifica.VerificaEntry;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Inherits from BaseModel, whose id and fid accessors are overridden below to use this class's own
 * columns.
 */
public class Receipt extends BaseModel implements Serializable, Comparable<Receipt> {
    private static final long serialVersionUID = 9124853824110429136L;

    /**
     * Primary key marked id rather than generatedId, so ORMLite does not create it; the caller
     * must set it before inserting, and duplicates clash on create.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField
    private Long fid;

    @DatabaseField
    private String billType;

    /**
     * DATE_LONG stores the date as epoch milliseconds in a numeric column, and null is allowed.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    private Date billDate;

    @DatabaseField
    private String billNo;

    /**
     * Only the contact's id is written, into column buId; with no auto-refresh set, a queried
     * receipt holds a Contack whose fields other than the id are unset until it is refreshed.
     */
    @DatabaseField(columnName = "buId", foreign = true)
    private Contack contack;

    @DatabaseField
    private String cur;

    @DatabaseField
    private Float curRate;

    /**
     * Stored by ORMLite's default BigDecimal persister, which keeps the exact decimal value rather
     * than a floating-point approximation.
     */
    @DatabaseField
    private BigDecimal amount;

    @DatabaseField
    private Float adjustRate;

    @DatabaseField
    private Long payMethod;

    @DatabaseField
    private String userName;

    @DatabaseField
    private String desc;

    @DatabaseField
    private Integer payStatus;

    @DatabaseField
    private String orderNo;

    @DatabaseField
    private BigDecimal deAmount;

    @DatabaseField
    private BigDecimal hxAmount;

    @DatabaseField
    private BigDecimal bhxAmount;

    @DatabaseField
    private String settleMan;

    @DatabaseField
    private String transType;

    @DatabaseField
    private Long voucherId;

    /**
     * Primitive int, so the Java value is never null; the column default of 0 applies to rows
     * inserted without this column.
     */
    @DatabaseField(defaultValue = "0")
    private int isCheck;

    @DatabaseField
    private String checkName;

    /**
     * Stored as epoch milliseconds like billDate; it may be null.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    private Date modifyTime;

    /**
     * A separate nullable millisecond timestamp, kept apart from modifyTime.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    private Date modifyRemoteTime;

    @DatabaseField
    private Integer dataType;

    @DatabaseField
    private Integer state;

    /** 是否显示标示的日期 */
    private boolean showDate = true;

    /**
     * Nullable text column.
     */
    @DatabaseField
    private String failReason;

    @DatabaseField
    private String realName;

    /**
     * No dataType is given here, unlike the other dates, so ORMLite's default Date persister
     * decides the stored format; switching it to DATE_LONG would change how existing rows are
     * read.
     */
    @DatabaseField(canBeNull = true)
    private Date createDate;

    /**
     * Not a column; stays null after a database query until setSettaccts is called.
     */
    private List<SettleEntry> settaccts;

    /**
     * Also not persisted; it has the same null-until-set behaviour as settaccts.
     */
    private List<VerificaEntry> verificas;

    @DatabaseField
    private String payeeName;

    /**
     * Primitive long, so a receipt with no payee reads 0 rather than null.
     */
    @DatabaseField
    private long payeeId;

    /**
     * Returns this class's own id column, not a field from BaseModel.
     */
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

    /**
     * Stores the value in this class's fid column.
     */
    @Override
    public void setFid(Long fid) {
        this.fid = fid;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Date getBillDate() {
        return billDate;
    }

    public void setBillDate(Date billDate) {
        this.billDate = billDate;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    /**
     * After a query this may hold only the contact id, as noted on the field.
     */
    public Contack getContack() {
        return contack;
    }

    public void setContack(Contack contack) {
        this.contack = contack;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public Float getCurRate() {
        return curRate;
    }

    public void setCurRate(Float curRate) {
        this.curRate = curRate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Float getAdjustRate() {
        return adjustRate;
    }

    public void setAdjustRate(Float adjustRate) {
        this.adjustRate = adjustRate;
    }

    public Long getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(Long payMethod) {
        this.payMethod = payMethod;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Integer payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public BigDecimal getDeAmount() {
        return deAmount;
    }

    public void setDeAmount(BigDecimal deAmount) {
        this.deAmount = deAmount;
    }

    public BigDecimal getHxAmount() {
        return hxAmount;
    }

    public void setHxAmount(BigDecimal hxAmount) {
        this.hxAmount = hxAmount;
    }

    public BigDecimal getBhxAmount() {
        return bhxAmount;
    }

    public void setBhxAmount(BigDecimal bhxAmount) {
        this.bhxAmount = bhxAmount;
    }

    public String getSettleMan() {
        return settleMan;
    }

    public void setSettleMan(String settleMan) {
        this.settleMan = settleMan;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public Long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(Long voucherId) {
        this.voucherId = voucherId;
    }

    /**
     * Holds the column's default of 0 for rows that never set it.
     */
    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public String getCheckName() {
        return checkName;
    }

    public void setCheckName(String checkName) {
        this.checkName = checkName;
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

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public List<SettleEntry> getSettaccts() {
        return settaccts;
    }

    /**
     * Keeps the given list by reference, so later changes by the caller show through this receipt.
     */
    public void setSettaccts(List<SettleEntry> settaccts) {
        this.settaccts = settaccts;
    }

    public List<VerificaEntry> getVerificas() {
        return verificas;
    }

    /**
     * Keeps the list by reference, just like setSettaccts.
     */
    public void setVerificas(List<VerificaEntry> verificas) {
        this.verificas = verificas;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * True by default; it is not stored in the database.
     */
    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    /**
     * Returns 0 when no payee was ever set.
     */
    public long getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(long payeeId) {
        this.payeeId = payeeId;
    }

    /**
     * Throws NullPointerException when another is null. The ordering and any tie-breaking come
     * from SyncResultUtil.compareDocuments, which is given the bill numbers, then the bill dates,
     * then the creation dates.
     */
    @Override
    public int compareTo(Receipt another) {
        return SyncResultUtil.compareDocuments(this.billNo, another.billNo, this.billDate, another.getBillDate(),
                this.getCreateDate(), another.getCreateDate());
    }
}
