/*
 * Server result for a saved contact. It extends the general success result with the
 * opening-balance record id, the linkman id and the last modification time.
 */
package com.dornemex.youshang.android.scm.model.contack;

import java.io.Serializable;
import java.util.Date;

/**
 * The superclass is written fully qualified because it has the same simple name as this class.
 */
public class SuccessResult extends com.dornemex.youshang.android.scm.model.global.SuccessResult implements Serializable {

	/**
	 * This class has its own serialVersionUID, separate from the superclass; changing it would
	 * stop stored instances from deserializing.
	 */
	private static final long serialVersionUID = 1246825862196853428L;
	
private Long	fdbId;       	//期初余额fdbId
	
	private Long linkmanId;			//联系人Id
	
	private Date	lastModifyTime;		//最后一次修改时间

	public Long getFdbId() {
		return fdbId;
	}

	public void setFdbId(Long fdbId) {
		this.fdbId = fdbId;
	}

	public Long getLinkmanId() {
		return linkmanId;
	}

	public void setLinkmanId(Long linkmanId) {
		this.linkmanId = linkmanId;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
}
