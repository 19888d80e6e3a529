/*
 * Models a payment receipt both as an ORMLite row and as a serializable object. It holds bill
 * header fields, a contact reference, amounts, write-off status and sync bookkeeping: state,
 * failure reason, and local and server modification times. The settlement and write-off entry
 * lists and the showDate flag are not columns, so after a query they are null or default until the
 * caller fills them. Payments sort through compareTo, which passes the bill number, bill date and
 * creation date of both sides to SyncResultUtil.compareDocuments.
 */
package com.dornemex.youshang.android.scm.model.payment;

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
 * 
 * 收款业务Payment
 *
 */
public class Payment extends BaseModel implements Serializable, Comparable<Payment> {

	/**
	 * Fixed serialization version id; altering it stops earlier serialized payments from
	 * deserializing.
	 */
	private static final long serialVersionUID = -4112666067811561498L;
	/**
	 * Declared as id rather than generatedId, so the caller must supply the key before create;
	 * ORMLite does not generate it.
	 */
	@DatabaseField(id = true)
	private Long id;
	
	@DatabaseField
	private Long fid;

	@DatabaseField
	private String billType;

	/**
	 * DATE_LONG stores the date as a count of milliseconds; null is allowed.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
	private Date billDate;

	@DatabaseField
	private String billNo;

	/**
	 * Stored as the contact's id in column buId; without foreignAutoRefresh, a queried Payment
	 * holds a Contack with only its id set.
	 */
	@DatabaseField(columnName = "buId", foreign = true)
	private Contack contack;

	@DatabaseField
	private String cur;

	/**
	 * curRate and adjustRate are boxed Float columns, so either may be null on a row that never
	 * set them.
	 */
	@DatabaseField
	private Float curRate;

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

	/**
	 * Three BigDecimal amount columns set independently; nothing here derives one from amount or
	 * from each other.
	 */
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
	 * Primitive int, so this field is never null; the column default and the Java default are both
	 * 0.
	 */
	@DatabaseField(defaultValue = "0")
	private int isCheck;// 核销状态：0 未核销；1 已部分核销；2 已全部核销

	@DatabaseField
	private String checkName;// 核销人

	/**
	 * Uses ORMLite's default Date mapping rather than DATE_LONG, so this column is stored in a
	 * different format from billDate and the modification times.
	 */
	@DatabaseField(canBeNull = true)
	private Date createDate;

	/**
	 * The local and server modification times are separate DATE_LONG columns; nothing here
	 * compares or syncs them.
	 */
	@DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
	private Date modifyTime; // 修改时间

	@DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
	private Date modifyRemoteTime; // 服务端修改时间

	@DatabaseField
	private Integer dataType; // 数据状态，0：正常 1：删除

	@DatabaseField
	private Integer state; // 状态，可能为：上传失败、修改未上传、未上传、已删除、已同步等

	@DatabaseField
	private String failReason; // 上传失败原因

	@DatabaseField
	private String realName; // 创建人
	
	/**
	 * Not persisted; starts as true on every new or queried instance.
	 */
	private boolean showDate = true;
	
	/**
	 * Neither list is a column, so both stay null on a queried payment until they are set.
	 */
	private List<SettleEntry> settaccts; // 结算信息

	private List<VerificaEntry> verificas; // 核销信息

	/**
	 * Primitive long: an unset payer reads as 0, not null.
	 */
	@DatabaseField
	private long payorId;
	
	@DatabaseField
	private String payorName;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFid() {
		return fid;
	}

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

	/**
	 * Returns the list itself, not a copy; changes made through it are seen by this payment.
	 */
	public List<SettleEntry> getSettaccts() {
		return settaccts;
	}

	public void setSettaccts(List<SettleEntry> settaccts) {
		this.settaccts = settaccts;
	}

	public List<VerificaEntry> getVerificas() {
		return verificas;
	}

	/**
	 * Stores the given list reference as it is; null is accepted.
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
	 * 是否显示日期
	 */
	public boolean isShowDate() {
		return showDate;
	}

	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
	}

	public long getPayorId() {
		return payorId;
	}

	public void setPayorId(long payorId) {
		this.payorId = payorId;
	}

	public String getPayorName() {
		return payorName;
	}

	public void setPayorName(String payorName) {
		this.payorName = payorName;
	}

	/**
	 * The order is decided entirely by SyncResultUtil.compareDocuments, which receives this
	 * payment's values first for bill number, bill date and creation date. A null argument throws
	 * NullPointerException when another.billNo is read.
	 */
	@Override
	public int compareTo(Payment another) {
		return SyncResultUtil.compareDocuments(this.billNo, another.billNo, this.billDate, another.getBillDate(),
				this.getCreateDate(), another.getCreateDate());
	}
}
