/*
 * Gives ORMLite access to RightInfo rows through the shared OrmLiteDao base; UserRightManager
 * inserts into it when applying server rights.
 */
package com.dornemex.youshang.android.scm.business.authority;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.dornemex.youshang.android.scm.business.global.database.OrmLiteDao;
import com.dornemex.youshang.android.scm.model.right.RightInfo;

public class RightInfoDao  extends OrmLiteDao<RightInfo>{

	public RightInfoDao(OrmLiteSqliteOpenHelper helper) {
		super(helper);
	}

}
