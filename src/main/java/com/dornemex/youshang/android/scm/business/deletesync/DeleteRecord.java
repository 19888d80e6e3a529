/*
 * Holds one server-side deletion notice: the service id, the server record id, a numeric deletion
 * type and the server modification time. DeleteRecordParser fills it and DeleteSyncHandler
 * dispatches on its type.
 */
package com.dornemex.youshang.android.scm.business.deletesync;

import com.dornemex.youshang.android.scm.model.base.BaseModel;

@SuppressWarnings("serial")
public class DeleteRecord extends BaseModel {
	// 服务Id
	private Long companyId;
	
	// 服务端记录Id
	private Long fid;
	
	//服务端时间
	private Long modifyRemoteTime;

	/**
	 * 删除类型
	 */
	private int type;
	
	public Long getModifyRemoteTime() {
		return modifyRemoteTime;
	}

	public void setModifyRemoteTime(Long modifyRemoteTime) {
		this.modifyRemoteTime = modifyRemoteTime;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	@Override
	public Long getFid() {
		return fid;
	}

	@Override
	public void setFid(Long fid) {
		this.fid = fid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
