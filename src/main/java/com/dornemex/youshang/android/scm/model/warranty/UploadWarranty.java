package com.dornemex.youshang.android.scm.model.warranty;

import java.io.Serializable;
import java.util.Date;

/**
 * The shelf-life batch sent with an uploaded sales bill line.
 */
public class UploadWarranty implements Serializable {

	private static final long serialVersionUID = 1L;

	private String batch;

	private Date prodDate;

	private String registrationNo;

	private String producer;

	private String proLicense;

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public Date getProdDate() {
		return prodDate;
	}

	public void setProdDate(Date prodDate) {
		this.prodDate = prodDate;
	}

	public String getRegistrationNo() {
		return registrationNo;
	}

	public void setRegistrationNo(String registrationNo) {
		this.registrationNo = registrationNo;
	}

	public String getProducer() {
		return producer;
	}

	public void setProducer(String producer) {
		this.producer = producer;
	}

	public String getProLicense() {
		return proLicense;
	}

	public void setProLicense(String proLicense) {
		this.proLicense = proLicense;
	}
}
