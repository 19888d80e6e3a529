package com.dornemex.youshang.android.scm.model.fdb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * An account set (a "service" of the cloud) the user may open, kept in the system database. id is the
 * service id; mainServiceId names the main service when this one belongs to it. The paid service runs
 * from mainServiceStartDate to mainServiceEndDate (yyyy-MM-dd); expired is set when the cloud reports
 * it lapsed. lastLoginTime marks the account set opened last on this device.
 */
@DatabaseTable(tableName = "fdb")
public class FDB implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(id = true)
	private Long id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String adminName;

	/** the user of this account set is its administrator */
	@DatabaseField
	private boolean admin;

	@DatabaseField
	private String lastUserName;

	@DatabaseField
	private String useUserName;

	@DatabaseField
	private String serviceTypeId;

	@DatabaseField
	private String serviceName;

	@DatabaseField
	private String mainServiceId;

	@DatabaseField
	private String mainServiceName;

	@DatabaseField
	private String mainServiceStartDate;

	@DatabaseField
	private String mainServiceEndDate;

	@DatabaseField
	private Date startDate;

	@DatabaseField
	private Integer userCount;

	@DatabaseField
	private boolean hidden;

	@DatabaseField
	private boolean expired;

	@DatabaseField
	private Date lastLoginTime;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAdminName() {
		return adminName;
	}

	public void setAdminName(String adminName) {
		this.adminName = adminName;
	}

	public boolean isAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public String getLastUserName() {
		return lastUserName;
	}

	public void setLastUserName(String lastUserName) {
		this.lastUserName = lastUserName;
	}

	public String getUseUserName() {
		return useUserName;
	}

	public void setUseUserName(String useUserName) {
		this.useUserName = useUserName;
	}

	public String getServiceTypeId() {
		return serviceTypeId;
	}

	public void setServiceTypeId(String serviceTypeId) {
		this.serviceTypeId = serviceTypeId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getMainServiceId() {
		return mainServiceId;
	}

	public void setMainServiceId(String mainServiceId) {
		this.mainServiceId = mainServiceId;
	}

	public String getMainServiceName() {
		return mainServiceName;
	}

	public void setMainServiceName(String mainServiceName) {
		this.mainServiceName = mainServiceName;
	}

	public String getMainServiceStartDate() {
		return mainServiceStartDate;
	}

	public void setMainServiceStartDate(String mainServiceStartDate) {
		this.mainServiceStartDate = mainServiceStartDate;
	}

	public String getMainServiceEndDate() {
		return mainServiceEndDate;
	}

	public void setMainServiceEndDate(String mainServiceEndDate) {
		this.mainServiceEndDate = mainServiceEndDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Integer getUserCount() {
		return userCount;
	}

	public void setUserCount(Integer userCount) {
		this.userCount = userCount;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isExpired() {
		return expired;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public FDB() {
	}

	/**
	 * An account set just created for its administrator: it is its own main service.
	 */
	public FDB(Long id, String name, String adminName) {
		this.id = id;
		this.mainServiceId = String.valueOf(id);
		this.name = name;
		this.adminName = adminName;
		this.admin = true;
	}
}
