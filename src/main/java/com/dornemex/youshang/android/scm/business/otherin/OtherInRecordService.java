/*
 * Stores other-in bills locally by plugging the OtherIn ORMLite DAO from DatabaseHelper and bill
 * type code 0 into the generic OtherBillDao base. This is the same code OtherInConverter passes to
 * OtherBillMapper.
 */
package com.dornemex.youshang.android.scm.business.otherin;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.dornemex.youshang.android.scm.business.base.DatabaseHelper;
import com.dornemex.youshang.android.scm.business.oris.OtherBillDao;
import com.dornemex.youshang.android.scm.model.oris.otherin.OtherIn;

public class OtherInRecordService extends OtherBillDao<OtherIn> {

	private final String tag = OtherInRecordService.class.getSimpleName();

	public OtherInRecordService(DatabaseHelper dbHelper) {
		super(dbHelper);
	}

	@Override
	protected RuntimeExceptionDao<OtherIn, Long> createDao() {
		return getDbHelper().getOtherInDao();
	}

	@Override
	protected int getBillType() {
		return 0;
	}

}
