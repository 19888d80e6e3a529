/*
 * Maps one row of the user_right table through ORMLite, with every field naming its column
 * explicitly. It only stores and returns values, linking a user name and number to an access value
 * for an object id.
 */
package com.dornemex.youshang.android.scm.model.right;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.dornemex.youshang.android.scm.model.base.BaseModel;

@DatabaseTable(tableName = "user_right")
public class UserRight extends BaseModel {
    /**
     * The database assigns the id on insert, and the class has no getter or setter for it, so
     * nothing here reads or sets it.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private Long id;
    
    @DatabaseField(columnName = "fdbId")
    private Long fdbId;
    
    @DatabaseField(columnName = "fuserName")
    private String userName;

    /**
     * Integer rather than int, so an unset access stays null instead of becoming zero.
     */
    @DatabaseField(columnName = "faccess")
    private Integer access;

    @DatabaseField(columnName = "fobjectId")
    private Long objectId;
    
    @DatabaseField(columnName = "fuserNO")
    private String userNO;
    
    public Long getFdbId() {
        return fdbId;
    }

    public void setFdbId(Long fdbId) {
        this.fdbId = fdbId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getAccess() {
        return access;
    }

    public void setAccess(Integer access) {
        this.access = access;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public String getUserNO() {
        return userNO;
    }

    public void setUserNO(String userNO) {
        this.userNO = userNO;
    }
}
