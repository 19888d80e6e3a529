package com.dornemex.youshang.android.sale.model.member;

/**
 * A local member (customer) as uploaded to the cloud (commit_ls_vip). Jackson writes it through
 * the getters. onlineId is the cloud id (null for a new member) and tempId the local id, which the
 * answer uses to match its results; state 0 is a member to keep, other values are the cloud state.
 */
public class UploadSaleMember {

    private String name;
    private String phone;
    private String cardNo;
    private Long onlineId;
    private Long tempId;
    private String desc;
    private String pinyin;
    private Integer state;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Long getOnlineId() {
        return onlineId;
    }

    public void setOnlineId(Long onlineId) {
        this.onlineId = onlineId;
    }

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
