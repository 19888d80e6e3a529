/*
 * Holds one bill header record: identifiers, parties, currency, amounts, status flags and dates,
 * plus an in-memory list of its detail lines. Every instance field except that list carries
 * @DatabaseField, so ORMLite maps them to columns of one table, and the list is never stored or
 * loaded with the row. The class is marked deprecated. Its only logic is in clone, which copies
 * the header and gives the copy its own list of cloned lines, and in toString, which prints just
 * id, buId and billNo.
 */
package com.dornemex.youshang.android.scm.model.invpu;

import com.j256.ormlite.field.DatabaseField;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 采购/采购退货 Model
 *
 */
@Deprecated
public class InvPu extends BaseModel implements Serializable, Cloneable {
    /**
     * Fixed so that serialized instances stay readable across builds as long as the field layout
     * is compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ORMLite fills this in when the row is inserted; before that the primitive holds 0, and it is
     * never null.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private long voucherId;
    @DatabaseField
    private long accountId;
    @DatabaseField
    private String userName;
    /**
     * Stored as a primitive long, so an unset transType reads 0 rather than null.
     */
    @DatabaseField
    private long transType;
    @DatabaseField
    private long deptId;
    @DatabaseField
    private long buId;
    @DatabaseField
    private long empId;
    @DatabaseField
    private String invoiceNo;
    @DatabaseField
    private String billType;//单据类型
    @DatabaseField
    private Date date;//单据
    @DatabaseField
    private String billNo;
    @DatabaseField
    private String cur;
    /**
     * This and the other BigDecimal fields have no initial value, so they are null on a new object
     * until set, and arithmetic on them needs a null check first.
     */
    @DatabaseField
    private BigDecimal curRate;
    @DatabaseField
    private long payTermId;
    @DatabaseField
    private long invoiceId;
    @DatabaseField
    private long deliveryId;
    @DatabaseField
    private Date createDate;
    @DatabaseField
    private String modifyName;
    @DatabaseField
    private Date modifyTime;
    /**
     * Defaults to false on a new object; as a primitive it cannot hold null, even after a load.
     */
    @DatabaseField
    private boolean initial;
    @DatabaseField
    private String voucherNo;
    @DatabaseField
    private String paymentMode;
    @DatabaseField
    private long caAccountId;
    @DatabaseField
    private long creatorId;
    /**
     * The totals and discount fields are stored as given; nothing in this class computes one from
     * another, so code that changes lines must update amount, totalAmount, totalQty and the rest
     * itself.
     */
    @DatabaseField
    private BigDecimal disAmount;
    @DatabaseField
    private BigDecimal amount;
    @DatabaseField
    private BigDecimal rpAmount;
    @DatabaseField
    private BigDecimal totalAmount;
    @DatabaseField
    private BigDecimal totalQty;
    @DatabaseField
    private BigDecimal disRate;
    @DatabaseField
    private BigDecimal arrears;
    @DatabaseField
    private int deliveryMethod;
    @DatabaseField
    private int invoiceStatus;
    @DatabaseField
    private String description;
    @DatabaseField
    private int yearPeriod;
    //采购明细表
    private List<InvEntryPu> invEntryPus;
    /**
     * Stored with the header, so the contact name is kept as text on the row itself.
     */
    @DatabaseField
    private String contactName; //供应商名字

    /**
     * Boxes the primitive id, so this never returns null; a row not yet inserted returns 0.
     */
    @Override
    public Long getId() {
        return id;
    }

    /**
     * Takes a primitive, so passing a null Long here fails while unboxing, before this method
     * runs.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(long voucherId) {
        this.voucherId = voucherId;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getTransType() {
        return transType;
    }

    public void setTransType(long transType) {
        this.transType = transType;
    }

    public long getDeptId() {
        return deptId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
    }

    public long getBuId() {
        return buId;
    }

    public void setBuId(long buId) {
        this.buId = buId;
    }

    public long getEmpId() {
        return empId;
    }

    public void setEmpId(long empId) {
        this.empId = empId;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getCur() {
        return cur;
    }

    public void setCur(String cur) {
        this.cur = cur;
    }

    public BigDecimal getCurRate() {
        return curRate;
    }

    public void setCurRate(BigDecimal curRate) {
        this.curRate = curRate;
    }

    public long getPayTermId() {
        return payTermId;
    }

    public void setPayTermId(long payTermId) {
        this.payTermId = payTermId;
    }

    public long getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public long getDeliveryId() {
        return deliveryId;
    }

    public void setDeliveryId(long deliveryId) {
        this.deliveryId = deliveryId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getModifyName() {
        return modifyName;
    }

    public void setModifyName(String modifyName) {
        this.modifyName = modifyName;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isInitial() {
        return initial;
    }

    public void setInitial(boolean initial) {
        this.initial = initial;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }

    public int getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(int deliveryMethod) {
        this.deliveryMethod = deliveryMethod;
    }

    public int getInvoiceStatus() {
        return invoiceStatus;
    }

    public void setInvoiceStatus(int invoiceStatus) {
        this.invoiceStatus = invoiceStatus;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getYearPeriod() {
        return yearPeriod;
    }

    public void setYearPeriod(int yearPeriod) {
        this.yearPeriod = yearPeriod;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public long getCaAccountId() {
        return caAccountId;
    }

    public void setCaAccountId(long caAccountId) {
        this.caAccountId = caAccountId;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(long creatorId) {
        this.creatorId = creatorId;
    }

    public BigDecimal getDisAmount() {
        return disAmount;
    }

    public void setDisAmount(BigDecimal disAmount) {
        this.disAmount = disAmount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getRpAmount() {
        return rpAmount;
    }

    public void setRpAmount(BigDecimal rpAmount) {
        this.rpAmount = rpAmount;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(BigDecimal totalQty) {
        this.totalQty = totalQty;
    }

    public BigDecimal getDisRate() {
        return disRate;
    }

    public void setDisRate(BigDecimal disRate) {
        this.disRate = disRate;
    }

    public BigDecimal getArrears() {
        return arrears;
    }

    public void setArrears(BigDecimal arrears) {
        this.arrears = arrears;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Returns the list itself, so adding or removing through it changes this object's lines
     * directly.
     */
    public List<InvEntryPu> getInvEntryPus() {
        return invEntryPus;
    }

    public void setInvEntryPus(List<InvEntryPu> invEntryPus) {
        this.invEntryPus = invEntryPus;
    }

    /**
     * Only id, buId and billNo appear, which is enough to tell bills apart in logs without dumping
     * every amount.
     */
    @Override
    public String toString() {
        return "InvPu [id=" + id + ", buId=" + buId + ", billNo=" + billNo + "]";
    }

    /**
     * 实体类克隆
     */
    @Override
    public Object clone() {
        // Stays null unless super.clone() succeeds, and is what the method returns on failure.
        InvPu pu = null;

        try {
            // Copies the header fields into a new object of the same class; the list reference is
            // replaced on the next line.
            pu = (InvPu) super.clone();
            // Whatever list reference super.clone() carried over is dropped, so adding or removing
            // lines on the copy never touches the original's list.
            pu.invEntryPus = new ArrayList<InvEntryPu>();
            // A null list leaves the copy with an empty list. Each line is replaced by its own
            // clone rather than the same object.
            if (invEntryPus != null) {
                for (InvEntryPu item : invEntryPus) {
                    pu.invEntryPus.add(item.clone());
                }
            }
        } catch (CloneNotSupportedException e1) {
            // If super.clone() throws, pu is still null, so the caller gets null instead of an
            // exception and must check for it.
            e1.printStackTrace();
        }
        return pu;
    }
}
