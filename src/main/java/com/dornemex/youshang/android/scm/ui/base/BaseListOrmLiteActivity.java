/*
 * Adds a license check to the fragment OrmLite activity; it creates one ExpiryChecker on first use
 * and reuses it.
 */
package com.dornemex.youshang.android.scm.ui.base;

import com.dornemex.youshang.android.scm.ui.global.ExpiryChecker;

public abstract class BaseListOrmLiteActivity extends BaseFragmentOrmLiteActivity {

	private ExpiryChecker mCheckFdb;

	public boolean checkFdbIsNotExpired() {
		if (mCheckFdb == null) {
			mCheckFdb = new ExpiryChecker(getContext());
		}
		return mCheckFdb.checkLicense();
	}

}
