/*
 * Carries the data returned for an inventory bill: its database id, bill number, user name,
 * creation and last-modify times and a list of per-entry unit costs. These sit on top of the
 * fields of the global SuccessResult it extends.
 */
package com.dornemex.youshang.android.scm.model.inventory.invoi;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class SuccessResult extends com.dornemex.youshang.android.scm.model.global.SuccessResult implements
		Serializable {

	private static final long serialVersionUID = -7280654101138138493L;

	private Long fdbId;
	private String billNo;
	private Date lastModifyTime;
	private Date createTime;
	private List<UnitCost> unitCostList;
	private String userName;

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public List<UnitCost> getUnitCostList() {
		return unitCostList;
	}

	public void setUnitCostList(List<UnitCost> unitCostList) {
		this.unitCostList = unitCostList;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * UnitCost is a non-static inner class, so each instance needs an enclosing SuccessResult to
	 * be created and keeps a reference to it, which Java serialization writes out along with the
	 * cost.
	 */
	public class UnitCost implements Serializable {
		private Long invid;
		private Long entryid;

		/**
		 * Starts at zero, so an entry whose price was never set reads as zero rather than null.
		 */
		private BigDecimal price = BigDecimal.ZERO;

		public Long getInvid() {
			return invid;
		}

		public void setInvid(Long invid) {
			this.invid = invid;
		}

		public Long getEntryid() {
			return entryid;
		}

		public void setEntryid(Long entryid) {
			this.entryid = entryid;
		}

		public BigDecimal getPrice() {
			return price;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}


	}

}
