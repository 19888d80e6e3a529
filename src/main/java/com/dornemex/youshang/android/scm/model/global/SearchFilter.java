/*
 * Serializable bag of search and report criteria. It covers time and date ranges, trend
 * granularity, account, contact, inbound and outbound warehouse, commodity, amount, bill type and
 * state, bill number, operator, cashier, keyword, source documents and creator. Nothing is
 * validated, and no field depends on another; each getter returns exactly what its setter stored.
 * Primitive fields read 0 when never set, while boxed ids stay null.
 */
package com.dornemex.youshang.android.scm.model.global;

import java.io.Serializable;
import java.math.BigDecimal;

public class SearchFilter implements Serializable {

	/**
	 * The serialVersionUID is fixed. Adding or removing fields keeps it the same, so filters
	 * serialized earlier still load, with absent fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/** 时间区间 */
	private long timeIntervalS;
	/**
	 * End of the interval started by timeIntervalS. This pair is separate from timeS and timeE,
	 * and nothing checks that the start precedes the end.
	 */
	private long timeIntervalE;
	/**
	 * Display text for the time interval, stored independently of the two bounds.
	 */
	private String timeIntervalDesc;

	/** 日期区间 */
	private long timeS;
	/**
	 * End of the date range started by timeS; it reads 0 when unset.
	 */
	private long timeE;

	/** 时间类型 */
	private TrendType trendType;
	/**
	 * dateType is a plain int with no allowed values defined here; it is separate from trendType.
	 */
	private int dateType;

	/** 账户 */
	private Long accountId;
	/**
	 * Account name kept next to accountId; the two are never checked against each other.
	 */
	private String accountName;

	/** 账套用户名 */
	private String username;

	/** 客户 ID供应商 */
	private Long contackId;
	/**
	 * Contact name paired with contackId; toString prints this pair as buId and buName.
	 */
	private String contackName;

	/**
	 * Inbound warehouse id and name; the id is null until set.
	 */
	private Long inLocationId;	//--------调入仓库
	private String inLocationName;//--------调入仓库名称
	
	/**
	 * Outbound warehouse id and name; the id is null until set.
	 */
	private Long outLocationId;	//--------调出仓库
	private String outLocationName;//--------调出仓库名称

	/** 商品ID */
	private long commodityId;
	/**
	 * commodityId is a primitive long, so an unset commodity reads 0, not null.
	 */
	private String commodityName;

	/** 金额 */
	private BigDecimal amount;

	/** 备注 */
	private String remark;

	/** 单据类型 */
	private Long transtype;
	
	/**
	 * Bill state held as free text.
	 */
	private String billState;
	
	/**单据编号*/
	private String barCode;
	
	/** 操作员 */
	private Long empId;

	/**
	 * Operator name paired with empId.
	 */
	private String empName;
	
	/** 收款人 */
	private Long cashierId;

	/**
	 * Cashier name paired with cashierId.
	 */
	private String cashierName;
	
	/**
	 * A free string whose meaning is not fixed in this class.
	 */
	private String type;
	
	/**搜索关键字*/
	private String keyword;
	
	/**原单类型*/
	private Long oriTypeId;
	private String oriTypeName;
	
	/**
	 * Source order and source bill ids; both stay null until set.
	 */
	private Long srcOrderId;
	private Long srcBillId;
	
	/**
	 * billCreator(创建)
	 */
	private String billCreator;

	
	public int getDateType() {
		return dateType;
	}

	public void setDateType(int dateType) {
		this.dateType = dateType;
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public long getTimeIntervalS() {
		return timeIntervalS;
	}

	public void setTimeIntervalS(long timeIntervalS) {
		this.timeIntervalS = timeIntervalS;
	}

	public long getTimeIntervalE() {
		return timeIntervalE;
	}

	public void setTimeIntervalE(long timeIntervalE) {
		this.timeIntervalE = timeIntervalE;
	}

	public long getCommodityId() {
		return commodityId;
	}

	/**
	 * Passing a null Long here throws a NullPointerException during auto-unboxing, because the
	 * parameter is a primitive.
	 */
	public void setCommodityId(long commodityId) {
		this.commodityId = commodityId;
	}

	public long getTimeS() {
		return timeS;
	}

	public void setTimeS(long timeS) {
		this.timeS = timeS;
	}

	public long getTimeE() {
		return timeE;
	}

	public void setTimeE(long timeE) {
		this.timeE = timeE;
	}

	public Long getContackId() {
		return contackId;
	}

	public void setContackId(Long contackId) {
		this.contackId = contackId;
	}

	public String getContackName() {
		return contackName;
	}

	public void setContackName(String contackName) {
		this.contackName = contackName;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCommodityName() {
		return commodityName;
	}

	public void setCommodityName(String commodityName) {
		this.commodityName = commodityName;
	}

	public String getTimeIntervalDesc() {
		return timeIntervalDesc;
	}

	public void setTimeIntervalDesc(String timeIntervalDesc) {
		this.timeIntervalDesc = timeIntervalDesc;
	}

	public Long getTranstype() {
		return transtype;
	}

	public void setTranstype(Long transtype) {
		this.transtype = transtype;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public Long getEmpId() {
		return empId;
	}

	public void setEmpId(Long empId) {
		this.empId = empId;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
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

	public Long getInLocationId() {
		return inLocationId;
	}

	public void setInLocationId(Long inLocationId) {
		this.inLocationId = inLocationId;
	}

	public String getInLocationName() {
		return inLocationName;
	}

	public void setInLocationName(String inLocationName) {
		this.inLocationName = inLocationName;
	}

	public Long getOutLocationId() {
		return outLocationId;
	}

	public void setOutLocationId(Long outLocationId) {
		this.outLocationId = outLocationId;
	}

	public String getOutLocationName() {
		return outLocationName;
	}
	
	public Long getSrcOrderId() {
		return srcOrderId;
	}

	public void setSrcOrderId(Long srcOrderId) {
		this.srcOrderId = srcOrderId;
	}

	public void setOutLocationName(String outLocationName) {
		this.outLocationName = outLocationName;
	}

	public String getBillCreator() {
		return billCreator;
	}

	public void setBillCreator(String billCreator) {
		this.billCreator = billCreator;
	}

	public String getBillState() {
		return billState;
	}

	public void setBillState(String billState) {
		this.billState = billState;
	}

	/**
	 * Prints only a subset of the fields: the four time values, the contact as buId and buName,
	 * commodity name, amount, remark, and billState labelled billSate. Warehouse, account, keyword
	 * and other fields are left out, so two filters with equal strings can still differ. Null
	 * fields print as null.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("SearchFilter [timeIntervalS=").append(timeIntervalS)
				.append(", timeIntervalE=").append(timeIntervalE)
				.append(", timeS=").append(timeS).append(", timeE=").append(timeE)
				.append(", buId=").append(contackId)
				.append(", buName=").append(contackName)
				.append(", commodityName=").append(commodityName)
				.append(", amount=").append(amount)
				.append(", remark=").append(remark)
				.append(", billSate=").append(billState) 
				.append("]");
		return sb.toString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public TrendType getTrendType() {
		return trendType;
	}

	public void setTrendType(TrendType trendType) {
		this.trendType = trendType;
	}

	public Long getOriTypeId() {
		return oriTypeId;
	}

	public void setOriTypeId(Long oriTypeId) {
		this.oriTypeId = oriTypeId;
	}

	public String getOriTypeName() {
		return oriTypeName;
	}

	public void setOriTypeName(String oriTypeName) {
		this.oriTypeName = oriTypeName;
	}

	public Long getSrcBillId() {
		return srcBillId;
	}

	public void setSrcBillId(Long srcBillId) {
		this.srcBillId = srcBillId;
	}

}
