/*
 * Holds one inventory line of a sale document being uploaded. It extends the inherited sale-order
 * line with references to a source order and a source bill, the serial numbers sent with the line,
 * and a warranty. Each member is a plain field with a getter and setter, with no checks or derived
 * values.
 */
package com.dornemex.youshang.android.scm.model.invsa;

import com.dornemex.youshang.android.scm.model.inventory.serialnum.UploadSerialNum;
import com.dornemex.youshang.android.scm.model.invso.UploadSaleOrderInventory;
import com.dornemex.youshang.android.scm.model.warranty.UploadWarranty;

import java.io.Serializable;
import java.util.List;

/**
 * 上传的单据明细 存货信息
 *
 */
public class UploadSaleInventory extends UploadSaleOrderInventory implements Serializable {

	/**
	 * Fixed version id for Java serialization; changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -8282242058202864973L;

	/**
	 * 源单明细id
	 */
	private Long srcOrderEntryId;

	/**
	 * 订单id
	 */
	private Long srcOrderId;

	/**
	 * 订单单号
	 */
	private String srcOrderNo;

	/*
	 * 上传的多个串号
	 */
	private List<UploadSerialNum> serNumList;

	/**
	 * Source-bill references, kept apart from the source-order fields above; no code here keeps
	 * the two sets consistent.
	 */
	private Long srcBillEntryId;
	private Long srcBillId;
	private String srcBillNo;

	/**
	 * 订单保修
	 */
	private UploadWarranty warranty;

	public Long getSrcOrderEntryId() {
		return srcOrderEntryId;
	}

	public void setSrcOrderEntryId(Long srcOrderEntryId) {
		this.srcOrderEntryId = srcOrderEntryId;
	}

	public Long getSrcOrderId() {
		return srcOrderId;
	}

	public void setSrcOrderId(Long srcOrderId) {
		this.srcOrderId = srcOrderId;
	}

	public String getSrcOrderNo() {
		return srcOrderNo;
	}

	public void setSrcOrderNo(String srcOrderNo) {
		this.srcOrderNo = srcOrderNo;
	}

	/**
	 * Returns the stored list itself, so a caller that modifies it changes this line's serial
	 * numbers; it is null until set.
	 */
	public List<UploadSerialNum> getSerNumList() {
		return serNumList;
	}

	public void setSerNumList(List<UploadSerialNum> serNumList) {
		this.serNumList = serNumList;
	}

	public Long getSrcBillEntryId() {
		return srcBillEntryId;
	}

	public void setSrcBillEntryId(Long srcBillEntryId) {
		this.srcBillEntryId = srcBillEntryId;
	}

	public Long getSrcBillId() {
		return srcBillId;
	}

	public void setSrcBillId(Long srcBillId) {
		this.srcBillId = srcBillId;
	}

	public String getSrcBillNo() {
		return srcBillNo;
	}

	public void setSrcBillNo(String srcBillNo) {
		this.srcBillNo = srcBillNo;
	}

	public UploadWarranty getWarranty() {
		return warranty;
	}

	public void setWarranty(UploadWarranty warranty) {
		this.warranty = warranty;
	}

}
