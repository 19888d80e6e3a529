/*
 * Serializable holder for one POS terminal's merchant number, terminal number, secret key and a
 * database id. PosConfigStore writes and reads it as a single serialized object. The class
 * declares no serialVersionUID, so changing its fields changes the computed stream id, and files
 * saved before the change can no longer be read back.
 */
package com.dornemex.youshang.android.sale.business.pay.jalrarix;

import java.io.Serializable;

public class AllinpayPosConfig implements Serializable {
	/**
	 * May be null. When it is not null it is stored as a Long, which is why the loader's class
	 * filter admits Long and its superclass Number.
	 */
	private Long dbId;
	private String posStoreNo; // POS商户编号
	private String posTerminalNo; // POS终端编号
	private String secretKey; // 终端密钥

	public AllinpayPosConfig(Long dbId, String posStoreNo, String posTerminalNo,
			String secretKey) {
		super();
		this.dbId = dbId;
		this.posStoreNo = posStoreNo;
		this.posTerminalNo = posTerminalNo;
		this.secretKey = secretKey;
	}

	public Long getDbId() {
		return dbId;
	}

	public void setDbId(Long dbId) {
		this.dbId = dbId;
	}

	public String getPosStoreNo() {
		return posStoreNo;
	}

	public void setPosStoreNo(String posStoreNo) {
		this.posStoreNo = posStoreNo;
	}

	public String getPosTerminalNo() {
		return posTerminalNo;
	}

	public void setPosTerminalNo(String posTerminalNo) {
		this.posTerminalNo = posTerminalNo;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
}
