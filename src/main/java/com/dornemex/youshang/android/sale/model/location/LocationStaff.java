package com.dornemex.youshang.android.sale.model.location;

import com.dornemex.youshang.android.scm.model.base.BaseModel;

import java.io.Serializable;

/**
 * One default pairing downloaded from the cloud: the location (store) a user sells from and the
 * employee that user is. The sync binds both locally for that user name.
 */
public class LocationStaff extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    /** 仓库id */
    private Long locationId;

    /** 员工id */
    private Long empId;

    /** 登录用户名 */
    private String userName;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public Long getEmpId() {
        return empId;
    }

    public void setEmpId(Long empId) {
        this.empId = empId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
