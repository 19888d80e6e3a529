/*
 * Describes one settlement line of a bill: the account and payment way used, the amount paid, and
 * the references returned by an online payment. ORMLite persists the annotated fields, several of
 * them under column names that differ from the Java names; for example, wayId is stored as
 * payMethod. Jackson maps the class to JSON, ignoring unknown properties and binding payUniqueno
 * and payResultno to the online bill and trade numbers. acctId, refNo, amount, changeAmount,
 * accountname and isOnlinePay are not persisted, and the transient change and rounding values are
 * also skipped by Java serialization.
 */
package com.dornemex.youshang.android.scm.model.settacct;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SettleEntry extends BaseModel implements Serializable {

    /**
     * A fixed serial version keeps serialized settlement lines compatible across changes to the
     * class.
     */
    private static final long serialVersionUID = 9220253465811231615L;

    /**
     * Two reserved account id values, 0 and -1. Because they are Long objects, compare them with
     * equals rather than ==.
     */
    public static Long ACCT_EMPTY_ID = 0L;
    public static Long ACCT_MULTI_ID = -1L;

    /**
     * The database assigns this id on insert, so a new entry should leave it null.
     */
    @DatabaseField(generatedId = true)
    private Long id;

    @DatabaseField
    private Long billId;

    /**
     * accId is stored in the column named acctId, while the separate acctId field below has no
     * column at all.
     */
    @DatabaseField(columnName = "acctId")
    private Long accId;

    /**
     * The account text is stored in the column named name.
     */
    @DatabaseField(columnName = "name")
    private String account;

    /**
     * 支付方式ID
     */
    @DatabaseField(columnName = "payMethod")
    private Long wayId;

    /**
     * 支付方式
     */
    @DatabaseField
    private String way;

    /**
     * 付款类型
     */
    @DatabaseField
    private String tradeType;

    /**
     * payTrxid, payRefNo, payDeviceNo, payTerminalNo and payStoreNo are stored under their own
     * names and have matching fields in UploadSettleBillEntry.
     */
    @DatabaseField
    private String payTrxid;

    /**
     * 收款账号
     */
    @DatabaseField(columnName = "refNo")
    private String settlement;

    @DatabaseField
    private String payRefNo;

    @DatabaseField
    private String payDeviceNo;

    @DatabaseField
    private String payTerminalNo;

    @DatabaseField
    private String payStoreNo;

    /**
     * Not persisted; the account id kept in the database is accId.
     */
    private Long acctId;

    /**
     * Not persisted; the refNo column holds the settlement field instead.
     */
    private String refNo;

    /**
     * Stored as a millisecond long and may be null.
     */
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    private Date settDate;

    @DatabaseField
    private Integer dc;// 0：借，1：贷

    @DatabaseField
    private String cur;

    /**
     * A Float holds the rate in binary floating point, so it may not be exact, unlike the
     * BigDecimal amounts.
     */
    @DatabaseField
    private Float curRate;

    @DatabaseField
    private Integer type;

    @DatabaseField
    private Integer order;

    @DatabaseField
    private String remark;

    /**
     * Jackson binds the JSON property payUniqueno to this field, and ORMLite stores it in a column
     * named onlineBillNo.
     */
    @DatabaseField
    @JsonProperty("payUniqueno")
    private String onlineBillNo;

    /**
     * Jackson binds payResultno to this field, and ORMLite stores it in a column named
     * onlineTradeNo.
     */
    @DatabaseField
    @JsonProperty("payResultno")
    private String onlineTradeNo;

    /**
     * 实际支付金额
     */
    @DatabaseField(columnName = "amount")
    private BigDecimal payment;

    /**
     * 折扣金额
     */
    private BigDecimal amount;

    /**
     * transient, so Java serialization skips it and a deserialized entry has null here; the same
     * applies to actualReturn, allowReturn and point.
     */
    private transient BigDecimal alreadyReturn;

    /**
     * 其他：实际找零
     */
    private transient BigDecimal actualReturn;

    /**
     * 其他：可找零
     */
    private transient BigDecimal allowReturn;

    /**
     * 其他：零数
     */
    private transient BigDecimal point;

    /**
     * 找零金额
     */
    private BigDecimal changeAmount;

    /**
     * 收款账户
     */
    private String accountname;

    /**
     * A plain boolean with no column, so it defaults to false and is not reloaded from the
     * database.
     */
    private boolean isOnlinePay;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getAccId() {
        return accId;
    }

    public void setAccId(Long accId) {
        this.accId = accId;
    }

    public Long getAcctId() {
        return acctId;
    }

    public void setAcctId(Long acctId) {
        this.acctId = acctId;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }

    public Long getWayId() {
        return wayId;
    }

    public void setWayId(Long wayId) {
        this.wayId = wayId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSettlement() {
        return settlement;
    }

    public void setSettlement(String settlement) {
        this.settlement = settlement;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public Date getSettDate() {
        return settDate;
    }

    public void setSettDate(Date settDate) {
        this.settDate = settDate;
    }

    public Integer getDc() {
        return dc;
    }

    public void setDc(Integer dc) {
        this.dc = dc;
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

    /**
     * Returns the value stored in the amount column, whereas getAmount returns the separate,
     * unpersisted amount field.
     */
    public BigDecimal getPayment() {
        return payment;
    }

    public void setPayment(BigDecimal payment) {
        this.payment = payment;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOnlineBillNo() {
        return onlineBillNo;
    }

    public void setOnlineBillNo(String onlineBillNo) {
        this.onlineBillNo = onlineBillNo;
    }

    public String getOnlineTradeNo() {
        return onlineTradeNo;
    }

    public void setOnlineTradeNo(String onlineTradeNo) {
        this.onlineTradeNo = onlineTradeNo;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getAccountname() {
        return accountname;
    }

    public void setAccountname(String accountname) {
        this.accountname = accountname;
    }

    /**
     * Under Jackson's bean naming this accessor pair is exposed as the property onlinePay.
     */
    public boolean isOnlinePay() {
        return isOnlinePay;
    }

    public void setOnlinePay(boolean onlinePay) {
        isOnlinePay = onlinePay;
    }

    public BigDecimal getAlreadyReturn() {
        return alreadyReturn;
    }

    public void setAlreadyReturn(BigDecimal alreadyReturn) {
        this.alreadyReturn = alreadyReturn;
    }

    public BigDecimal getActualReturn() {
        return actualReturn;
    }

    public void setActualReturn(BigDecimal actualReturn) {
        this.actualReturn = actualReturn;
    }

    public BigDecimal getAllowReturn() {
        return allowReturn;
    }

    public void setAllowReturn(BigDecimal allowReturn) {
        this.allowReturn = allowReturn;
    }

    public String getPayRefNo() {
        return payRefNo;
    }

    public void setPayRefNo(String payRefNo) {
        this.payRefNo = payRefNo;
    }

    public String getPayDeviceNo() {
        return payDeviceNo;
    }

    public void setPayDeviceNo(String payDeviceNo) {
        this.payDeviceNo = payDeviceNo;
    }

    public String getPayTerminalNo() {
        return payTerminalNo;
    }

    public void setPayTerminalNo(String payTerminalNo) {
        this.payTerminalNo = payTerminalNo;
    }

    public String getPayStoreNo() {
        return payStoreNo;
    }

    public void setPayStoreNo(String payStoreNo) {
        this.payStoreNo = payStoreNo;
    }

    public String getPayTrxid() {
        return payTrxid;
    }

    public void setPayTrxid(String payTrxid) {
        this.payTrxid = payTrxid;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    /**
     * point is transient, so it is lost when the entry goes through Java serialization.
     */
    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }
}
