/*
 * Holds one bill header as an ORMLite-mapped row that Jackson can also fill from JSON. Only fields
 * carrying @DatabaseField reach the table. Fields such as the line list, settlement accounts,
 * staff object, member object, contackid and the display flag live only in memory, and the two
 * transient amounts are also dropped by Java serialization. Line entries are InventrySa objects,
 * which clone() copies one by one together with the Contack, so a copy can be edited without
 * touching the original. Sorting goes through compareTo, which hands the bill number, creation
 * date and bill date to SyncResultUtil.
 */
package com.dornemex.youshang.android.scm.model.invsa;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.sale.model.memberretail.Member;
import com.dornemex.youshang.android.scm.business.global.SyncResultUtil;
import com.dornemex.youshang.android.scm.model.base.BaseModel;
import com.dornemex.youshang.android.scm.model.contack.Contack;
import com.dornemex.youshang.android.scm.model.settacct.SettleEntry;
import com.dornemex.youshang.android.scm.model.staff.Staff;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * ignoreUnknown lets incoming JSON carry properties that have no matching field without failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InvSa extends BaseModel implements Serializable, Cloneable, Comparable<InvSa> {

    private static final long serialVersionUID = 1L;

    /**
     * These are fixed codes for transType, which is held as a Long. Comparing getTransType() ==
     * TRANSTYPE_IN unboxes the Long, so it throws NullPointerException when transType is null.
     */
    public static final long TRANSTYPE_IN = 150601;


    public static final long TRANSTYPE_OUT = 150602;


    /**
     * id = true marks a primary key that ORMLite does not generate. The id must therefore be set
     * before create, and inserting a second row with the same id fails.
     */
    @DatabaseField(id = true)
    private Long id;


    /**
     * The Java name is number but the column is billNo, so queries written against the table must
     * use billNo.
     */
    @DatabaseField(columnName = "billNo")
    private String number;


    @DatabaseField
    private String oldNumber;

    /** 支付编号 */
    @DatabaseField
    private String payUniqueNo;

    /** 第三方支付编号 */
    @DatabaseField
    private String thirdPartyNo;

    /** 支付状态 */
    @DatabaseField
    private int payState;

    /** 操作员编号。 */
    @DatabaseField
    private String userName;

    /** 操作员名称。 */
    @DatabaseField
    private String realName;

    /** 单据日期。 */
    @DatabaseField(columnName = "makeDate")
    private Date date;

    /** 折扣金额 */
    @DatabaseField
    private BigDecimal disAmount;

    /** 结算账户。 */
    private List<SettleEntry> accounts;

    /** 折扣率。 */
    @DatabaseField
    private BigDecimal disRate;

    /** 手续费。 */
    @DatabaseField(columnName = "customerfee")
    private BigDecimal chargeContack;

    /** 制单日期 */
    @DatabaseField
    private Date createDate;

    /** 备注。 与实体对应: description */
    @DatabaseField(columnName = "description")
    private String remark;

    /** 交易金额 */
    @DatabaseField
    private BigDecimal amount;

    /** 优惠金额 */
    @DatabaseField
    private java.math.BigDecimal rpAmount;

    /** 往来单位对象 */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Contack contack;

    /** 关联的往来单位号。 */
    private String contackid;

    /** 员工对象 */
    private Staff emp;

    /** 员工号。 */
    @DatabaseField
    private Long empId;

    /** 总金额。 */
    @DatabaseField
    private BigDecimal totalAmount;

    /** 业务类型。 */
    @DatabaseField
    private Long transType;

    /** 单据详单。 */
    private List<InventrySa> invs;

    /** 实收 */
    private transient BigDecimal actualReceived;

    /** 找零 */
    private transient BigDecimal changeAmount;

    // 会员
    private Object member;

    /** 会员id */
    @DatabaseField
    private Long memberId;

    /** 会员 */
    @DatabaseField
    private String memberName;

    /** 收银员id */
    @DatabaseField
    private Long cashierId;

    /** 收银员名称 */
    @DatabaseField
    private String cashierName;

    /** 会员电话 */
    @DatabaseField
    private String memberPhone;

    /**
     * Stored under column fid, so queries on that column match this field; getFid() returns this
     * value.
     */
    @DatabaseField(columnName = "fid")
    private Long billid;

    @DatabaseField
    private Long fdbId;

    /** 单据状态 */
    @DatabaseField
    private Integer state;

    /** 单据审核状态 */
    @DatabaseField(defaultValue = "0")
    private int isCheck;

    /** 审核人名称 */
    @DatabaseField
    private String checkName;

    /** 本地修改time */
    @DatabaseField(columnName = "modifyTime")
    private Date modifyLocalTime;

    /** 远程同步过来的时间 */
    @DatabaseField(columnName = "modifyRemoteTime")
    private Date modifyTime;

    /** 单据类型 */
    @DatabaseField
    private Integer dataType;

    @DatabaseField
    private String failReason;

    /** 是否显示日期 */
    private boolean showDate = true;
    /** 缓存的会员对象 */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Member cacheMember;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPayUniqueNo() {
        return payUniqueNo;
    }

    public void setPayUniqueNo(String payUniqueNo) {
        this.payUniqueNo = payUniqueNo;
    }

    public String getThirdPartyNo() {
        return thirdPartyNo;
    }

    public void setThirdPartyNo(String thirdPartyNo) {
        this.thirdPartyNo = thirdPartyNo;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getDisAmount() {
        return disAmount;
    }

    public void setDisAmount(BigDecimal disAmount) {
        this.disAmount = disAmount;
    }

    /**
     * accounts has no column, so a header read back from the table has null accounts until they
     * are set again. The getter hands out the live list rather than a copy.
     */
    public List<SettleEntry> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<SettleEntry> accounts) {
        this.accounts = accounts;
    }

    public BigDecimal getDisRate() {
        return disRate;
    }

    public void setDisRate(BigDecimal disRate) {
        this.disRate = disRate;
    }

    /**
     * Stored in column customerfee, whatever the Java name suggests.
     */
    public BigDecimal getChargeContack() {
        return chargeContack;
    }

    public void setChargeContack(BigDecimal chargeContack) {
        this.chargeContack = chargeContack;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Stored in column description.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public java.math.BigDecimal getRpAmount() {
        return rpAmount;
    }

    public void setRpAmount(java.math.BigDecimal rpAmount) {
        this.rpAmount = rpAmount;
    }

    /**
     * contack is a foreign field, so the table keeps only the Contack's id. foreignAutoRefresh
     * makes ORMLite load the full Contack whenever a header is queried, which costs one extra
     * lookup per row.
     */
    public Contack getContack() {
        return contack;
    }

    public void setContack(Contack contack) {
        this.contack = contack;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public Long getTransType() {
        return transType;
    }

    public void setTransType(Long transType) {
        this.transType = transType;
    }

    public Long getFdbId() {
        return fdbId;
    }

    public void setFdbId(Long fdbId) {
        this.fdbId = fdbId;
    }

    public Long getBillid() {
        return billid;
    }

    public void setBillid(Long billid) {
        this.billid = billid;
    }

    /**
     * The cloud id is billid, stored in column fid.
     */
    @Override
    public Long getFid() {
        return billid;
    }

    /**
     * modifyLocalTime is stored in column modifyTime, while the field modifyTime is stored in
     * column modifyRemoteTime. Raw SQL on these columns must use the column names, not the field
     * names.
     */
    public Date getModifyLocalTime() {
        return modifyLocalTime;
    }

    public void setModifyLocalTime(Date modifyLocalTime) {
        this.modifyLocalTime = modifyLocalTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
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

    public String getOldNumber() {
        return oldNumber;
    }

    public void setOldNumber(String oldNumber) {
        this.oldNumber = oldNumber;
    }

    /**
     * invs is not a column, so a header loaded from the table has null invs until entries are
     * attached. clone() keeps a null list as null and copies a non-null one.
     */
    public List<InventrySa> getInvs() {
        return invs;
    }

    public void setInvs(List<InventrySa> invs) {
        this.invs = invs;
    }

    /**
     * Copies the header with super.clone() first, then replaces contack and invs with fresh
     * copies. Every other reference, such as accounts, emp, member and cacheMember, stays shared
     * with the original. Each entry in invs must be non-null, since each one is cloned in turn.
     */
    @Override
    public Object clone() {
        // Starts as null, so a failing super.clone() makes the method return null.
        InvSa invsa = null;
        try {
            invsa = (InvSa) super.clone();
            invsa.contack = contack == null ? null : contack.clone();
            if (this.invs != null) {
                // A new list is built instead of reusing the copied reference, so adding or
                // removing entries on the clone leaves the original list alone.
                invsa.invs = new ArrayList<InventrySa>();
                for (InventrySa inventrySa : invs) {
                    invsa.invs.add(inventrySa.clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // The exception is only printed, so callers must handle a null result when
            // super.clone() failed.
            e.printStackTrace();
        }
        return invsa;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    /**
     * showDate starts true and has no column. A header loaded from the table therefore reports
     * true until it is set otherwise.
     */
    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }

    /**
     * The column defaults to 0, and the field is a primitive int, so a header built in code also
     * starts at 0.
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

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getContackid() {
        return contackid;
    }

    public void setContackid(String contackid) {
        this.contackid = contackid;
    }

    /**
     * actualReceived and changeAmount are transient and have no column. They are lost on Java
     * serialization, are never saved to the table, and hold only while this object lives.
     */
    public BigDecimal getActualReceived() {
        return actualReceived;
    }

    public void setActualReceived(BigDecimal actualReceived) {
        this.actualReceived = actualReceived;
    }

    public BigDecimal getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(BigDecimal changeAmount) {
        this.changeAmount = changeAmount;
    }

    public Long getMemberId() {
        return memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public Long getCashierId() {
        return cashierId;
    }

    public void setCashierId(Long cashierId) {
        this.cashierId = cashierId;
    }

    public String getCashierName() {
        return cashierName;
    }

    public void setCashierName(String cashierName) {
        this.cashierName = cashierName;
    }

    public String getMemberPhone() {
        return memberPhone;
    }

    public void setMemberPhone(String memberPhone) {
        this.memberPhone = memberPhone;
    }

    /**
     * member is typed Object and is not persisted. memberId, memberName and memberPhone are the
     * stored values, and setMember does not update them.
     */
    public Object getMember() {
        return member;
    }

    public void setMember(Object member) {
        this.member = member;
    }

    /**
     * emp is not persisted; only empId is stored, and setEmp leaves empId unchanged.
     */
    public Staff getEmp() {
        return emp;
    }

    public void setEmp(Staff emp) {
        this.emp = emp;
    }

    /**
     * cacheMember uses DataType.SERIALIZABLE, so the whole Member is written as serialized bytes
     * into one column. Member must stay Serializable and compatible with rows already stored.
     */
    public Member getCacheMember() {
        return cacheMember;
    }

    public void setCacheMember(Member cacheMember) {
        this.cacheMember = cacheMember;
    }

    /**
     * Ordering depends entirely on SyncResultUtil.compareDocuments, which receives this header's
     * and the other header's number, createDate and date as pairs. another must be non-null, or
     * another.getNumber() throws.
     */
    @Override
    public int compareTo(InvSa another) {
        return SyncResultUtil.compareDocuments(getNumber(), another.getNumber(), createDate, another.getCreateDate(),
                getDate(), another.getDate());
    }

}
