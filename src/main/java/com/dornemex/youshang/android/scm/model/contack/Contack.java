/*
 * Maps one contact to the contack table through ORMLite, holding identity and codes, category
 * links, contact details, address parts, balances and points, and sync bookkeeping. id is the
 * local key the database generates and fid the cloud id, both reached through overrides of the
 * BaseModel accessors that otherwise return null. clone gives a shallow copy: the copy shares the
 * createTime, modifyTime and modifyRemoteTime Date objects with the original, while every other
 * field is a primitive or an immutable value.
 */
package com.dornemex.youshang.android.scm.model.contack;

import com.dornemex.youshang.android.scm.model.base.XModel;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A business contact of the account set: a customer, a supplier or a retail member (contackType 1).
 */
@DatabaseTable(tableName = "contack")
public class Contack extends XModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated on insert, but allowGeneratedIdInsert lets a row be created with an id already
	 * set, in which case that id is kept.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	private Long id;

	/**
	 * Cloud id, returned by getFid and set through setFid.
	 */
	@DatabaseField
	private Long fid;

	@DatabaseField
	private Long fdbId;

	@DatabaseField
	private String number;

	@DatabaseField
	private String name;

	@DatabaseField
	private String shortname;

	@DatabaseField
	private String letter;

	@DatabaseField
	private String initial;

	/** contact type code as the server sends it */
	@DatabaseField
	private int type;

	/** local id of the customer category (an Assist) */
	@DatabaseField
	private Long ccategory;

	/** supplier category, see SupplierType */
	@DatabaseField
	private Long scategory;

	@DatabaseField
	private String linkMan;

	@DatabaseField
	private Long linkmanId;

	@DatabaseField
	private String mobile;

	@DatabaseField
	private String phone;

	@DatabaseField
	private String qq;

	@DatabaseField
	private String im;

	@DatabaseField
	private String address;

	/**
	 * ORMLite reads and writes fields directly, so city, province, country and the columns below
	 * up to image are stored even though this class has no accessors for them.
	 */
	@DatabaseField
	private String city;

	@DatabaseField
	private String province;

	@DatabaseField
	private String country;

	@DatabaseField
	private String currency;

	@DatabaseField
	private String trade;

	@DatabaseField
	private String bid;

	@DatabaseField
	private String ysregid;

	@DatabaseField
	private String image;

	@DatabaseField
	private Integer level;

	/** current balance */
	@DatabaseField
	private BigDecimal debt;

	/**
	 * Like debt, these balances are BigDecimal, which ORMLite stores as text by default so no
	 * decimal digits are lost to floating point.
	 */
	@DatabaseField
	private BigDecimal debtInit;

	@DatabaseField
	private BigDecimal periodMoney;

	@DatabaseField
	private BigDecimal amount;

	@DatabaseField
	private String remark;

	/**
	 * Primitive int, so a new object reads 0 until set.
	 */
	@DatabaseField
	private int isdelete;

	@DatabaseField
	private String cardNo;

	/**
	 * Starts at 0 instead of null for a new object, though setPoints still accepts null.
	 */
	@DatabaseField
	private Double points = 0d;

	@DatabaseField
	private String desc;

	@DatabaseField
	private Date createTime;

	/**
	 * Boxed Integer without a field initialiser, so a new object holds null here even though the
	 * column default is 0.
	 */
	@DatabaseField(defaultValue = "0")
	private Integer contackType;

	@DatabaseField
	private Date modifyTime;

	@DatabaseField
	private Date modifyRemoteTime;

	@DatabaseField
	private String failReason;

	/**
	 * Overriding gives BaseModel callers this row's id instead of null.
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

	@Override
	public void setFid(Long fid) {
		this.fid = fid;
	}

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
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

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}

	/**
	 * Plain int, so an unset type reads 0.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Long getCcategory() {
		return ccategory;
	}

	public void setCcategory(Long ccategory) {
		this.ccategory = ccategory;
	}

	public Long getScategory() {
		return scategory;
	}

	public void setScategory(Long scategory) {
		this.scategory = scategory;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	public Long getLinkmanId() {
		return linkmanId;
	}

	public void setLinkmanId(Long linkmanId) {
		this.linkmanId = linkmanId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIm() {
		return im;
	}

	public void setIm(String im) {
		this.im = im;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public BigDecimal getDebt() {
		return debt;
	}

	public void setDebt(BigDecimal debt) {
		this.debt = debt;
	}

	public BigDecimal getDebtInit() {
		return debtInit;
	}

	public void setDebtInit(BigDecimal debtInit) {
		this.debtInit = debtInit;
	}

	public BigDecimal getPeriodMoney() {
		return periodMoney;
	}

	public void setPeriodMoney(BigDecimal periodMoney) {
		this.periodMoney = periodMoney;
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

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Double getPoints() {
		return points;
	}

	public void setPoints(Double points) {
		this.points = points;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getContackType() {
		return contackType;
	}

	public void setContackType(Integer contackType) {
		this.contackType = contackType;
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

	@Override
	public Contack clone() {
		// super.clone copies every field as is; to change a Date on the clone without touching the
		// original, set a new Date rather than mutating the shared one.
		try {
			return (Contack) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot be thrown since the class implements Cloneable, so it surfaces as an
			// AssertionError rather than a checked exception.
			throw new AssertionError(e);
		}
	}
}
