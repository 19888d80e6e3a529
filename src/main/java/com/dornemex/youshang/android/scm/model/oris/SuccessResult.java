/*
 * Response to a successful document upload. It adds to the global package's success result the
 * assigned bill number, the online document id, the creator's real name, and the creation and
 * last-modification times. The superclass has the same simple name, so the extends clause must be
 * fully qualified.
 */
package com.dornemex.youshang.android.scm.model.oris;

import java.io.Serializable;
import java.util.Date;

/**
 * 上传单据成功接口
 * 
 *
 */
public class SuccessResult extends com.dornemex.youshang.android.scm.model.global.SuccessResult implements
		Serializable {

	/**
	 * Fixed serialization version id; changing it breaks reading of earlier serialized instances.
	 */
	private static final long serialVersionUID = 789898489888111L;

	private String billNo; // 单据编号
	private Date lastModifyTime; // 最后修改时间
	private String realName; // 真实姓名
	private Date createTime; // 创建时间

	/**
	 * 在线单据ID
	 */
	private Long fdbId;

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

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

}
