/*
 * Stores other-expense bills through the shared OtherBillDao base, supplying the OtherEx DAO from
 * DatabaseHelper and bill type 1, the same type OtherExConverter passes to OtherBillMapper.
 */
package com.dornemex.youshang.android.scm.business.oris.otherex;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.oris.OtherBillDao;
import com.dornemex.youshang.android.scm.model.oris.otherex.OtherEx;

public class OtherExBiz extends OtherBillDao<OtherEx>{

	private final String tag = OtherExBiz.class.getSimpleName();
	
	public OtherExBiz(DatabaseHelper helper) {
		super(helper);
	}

	@Override
	protected RuntimeExceptionDao<OtherEx, Long> createDao() {
		return getDbHelper().getOtherExDao();
	}

	@Override
	protected int getBillType() {
		return 1;
	}
}
