/*
 * Two int codes that tell a member contact apart from a member picked during sale billing.
 */
package com.dornemex.youshang.android.sale.model.member;

public interface XContackType {

    public static final int TYPE_CONTACK = 0; //会员联系人

    public static final int TYPE_SALEMEMBER = 1; //销售开单时会员

}
